/*
 * Background step of the favourite sync: it turns the fetched favourite documents into
 * CategoryItems and asks ReviewDatabase for their local details. It copies each remote table name
 * onto the local row with the same id and saves the rows as favourites. One second later it
 * reports onSyncCompleted to the listener on the main thread.
 */
package app.data;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import model.CategoryItem;

import java.util.ArrayList;

import n3.SyncListener;

class EntitySyncTask implements Runnable {
    /**
     * Must be a query that completed successfully, as onFavouritesFetched checks before queueing;
     * getResult throws otherwise.
     */
    final Task task;
    final SyncListener listener;
    /**
     * Category index of the favourite walk; used only in the completion log line.
     */
    final int position;

    EntitySyncTask(Task task, SyncListener syncListener, int i) {
        this.task = task;
        this.listener = syncListener;
        this.position = i;
    }

    @Override
    public void run() {
        final ArrayList<CategoryItem> entitiesFromFirebase = new ArrayList<>();
        // A document with a missing or non-Long entity_id, or fields of another type, throws
        // inside the try and is skipped, so the list can be shorter than the query result.
        for (QueryDocumentSnapshot elem : (QuerySnapshot) this.task.getResult()) {
            try {
                CategoryItem entityObj = new CategoryItem();
                entityObj.setId(((Long) elem.getData().get("entity_id")).intValue());
                entityObj.setTableName((String) elem.getData().get("entity_tableName"));
                entityObj.setName((String) elem.getData().get("entity_name"));
                entitiesFromFirebase.add(entityObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("Syncc check : entitiesFromFirebase : " + entitiesFromFirebase.size());
        ArrayList<CategoryItem> entitiesDetailFromLocalDb = new ReviewDatabase().getEntityDetails(entitiesFromFirebase);
        System.out.println("Syncc check : entitiesDetailFromLocalDb : " + entitiesDetailFromLocalDb.size());

        // The first id match wins; a local row with no remote match keeps its own table name.
        for (int i = 0; i < entitiesDetailFromLocalDb.size(); i++) {
            for (int t = 0; t < entitiesFromFirebase.size(); t++) {
                if (entitiesDetailFromLocalDb.get(i).getId() == entitiesFromFirebase.get(t).getId()) {
                    entitiesDetailFromLocalDb.get(i).setTableName(entitiesFromFirebase.get(t).getTableName());
                    break;
                }
            }
        }
        System.out.println("Syncc check : entitiesDetailFromLocalDb after table insert : " + entitiesDetailFromLocalDb.size());


        new ReviewDatabase(true).saveFavourites(entitiesDetailFromLocalDb);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EntitySyncTask.this.listener.onSyncCompleted();
                System.out.println("Syncc checkk : getFavouriteAndUpdateLocalDB : complete called" +
                        EntitySyncTask.this.position);
            }
        }, 1000);
    }
}
