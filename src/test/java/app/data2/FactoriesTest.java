/*
 * Checks that each factory's get() builds its product from the suppliers it was given. The name
 * factory yields myPref, the database factory opens a database with that name and the supplied
 * version, and the store factory passes each supplied part through unchanged, as the identity
 * checks show.
 */
package app.data2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import app.support.Source;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FactoriesTest {

    @Test
    public void factoriesBuildFromTheirProviders() {
        Context context = RuntimeEnvironment.getApplication();
        ContextStringFactory names = ContextStringFactory.create(() -> context);
        assertEquals("myPref", names.get());

        // The version supplier returns 3, so the database opened for writing must report version
        // 3.
        Database database = DatabaseFactory.create(() -> context, names, () -> 3).get();
        assertEquals("myPref", database.getDatabaseName());
        assertEquals(3, database.getWritableDatabase().getVersion());

        Source primary = new Source() { };
        Source secondary = new Source() { };
        StoreOptions options = new StoreOptions();
        Repository repository = StoreFactory.create(() -> primary, () -> secondary, () -> options,
                () -> database, names).get();
        assertSame(primary, repository.primary);
        assertSame(secondary, repository.secondary);
        assertSame(options, repository.options);
        assertSame(database, repository.database);
        assertSame(names, repository.nameProvider);
    }
}
