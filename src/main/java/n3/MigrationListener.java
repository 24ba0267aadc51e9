/*
 * Reports that a migration completed, or that it failed with the causing exception.
 */
package n3;

public interface MigrationListener {

    void onMigrationCompleted();

    void onMigrationFailed(Exception e);
}
