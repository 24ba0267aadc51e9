/*
 * Loads other users' reviews of one entity from Firestore and publishes them through a LiveData
 * shared by all loads. loadReviews starts a ReviewTask, which maps the view and the entity type to
 * a Firestore collection name. The task's background step only starts the query. collectReviews
 * runs when the query completes: it builds Review objects from each document, replaces the shared
 * reviews list, and posts it. Because every load posts to the same reviewLiveData, observers see
 * each completed query's result in turn.
 */
package app.viewmodel;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import app.data.FirebaseSyncHelper;

import model.Review;

import java.util.ArrayList;

public class ReviewViewModel extends AndroidViewModel {


    /**
     * The reviews of the last load; each successful load starts a new list.
     */
    private ArrayList<Review> reviews = new ArrayList<>();
    private MutableLiveData pendingLiveData;
    private MutableLiveData<ArrayList<Review>> reviewLiveData;

    public ReviewViewModel(Application application) {
        super(application);

        if(pendingLiveData == null)
            pendingLiveData = new MutableLiveData<>();

        if(reviewLiveData == null)
            reviewLiveData = new MutableLiveData<>();

    }


    private class ReviewTask extends AsyncTask<Void, Void, Void> {

        int entityId = -1;
        String ownerId = "";
        String viewKey = "";
        String entityType = "";

        //query parameters
        String collectionName;

        public ReviewTask(int id, String ownerId, String viewName, String entityName){

            super();

            this.entityId = id;
            this.ownerId = ownerId;
            this.viewKey = viewName;
            this.entityType = entityName;

            // collectionName stays null for an unknown view key; list_view entities outside the
            // four listed use their lowercased name. A null viewKey throws here.
            switch(viewKey){

                // Example: list_view with "Celebrity_Cells" maps to "people", while "Birds" falls
                // through to the else branch and becomes "birds".
                case "list_view"   : if(entityName.equalsIgnoreCase("movie")){
                    collectionName = "movie";
                }else if(entityName.equalsIgnoreCase("flora")){
                    collectionName = "flora";
                }else if(entityName.equalsIgnoreCase("animal")){
                    collectionName = "animal";
                }else if(entityName.equalsIgnoreCase("Celebrity_Cells")){
                    collectionName = "people";
                }else{
                    collectionName = entityName.toLowerCase();
                }
                break;
                case "map_view"    : collectionName = "places";  break;
                case "route_view"  : collectionName = "route"; break;
                case "food_view"   : collectionName = "food"; break;
                // As the last case, language_view needs no break.
                case "language_view" : collectionName = "language";

            }

        }


        /**
         * Runs when the Firestore query completes, not inside doInBackground. userId was read
         * before the query started.
         */
        private void collectReviews(String userId, Task<QuerySnapshot> task){

            // A failed query reports nothing; a successful one posts the reviews it found.
            if(task.isSuccessful()){
                // A new list is created for each successful load, so a list that was already
                // posted is not modified by later loads.
                reviews = new ArrayList<>();

                for(QueryDocumentSnapshot doc : task.getResult()){
                    // Each document is parsed inside its own try, so a field of the wrong type (a
                    // ClassCastException on a String cast) drops only that review.
                    try{
                        String reviewUserId = (String )doc.getData().get("user_id");
                        String userName = (String )doc.getData().get("user_name");

                        if(userName == null || userName.isEmpty())
                            userName = "Guest";


                        // Skips the current user's own review; signed out, every review is kept.
                        if(userId == null || !userId.equalsIgnoreCase(reviewUserId) ){

                            // String.valueOf turns a missing image URL or rating into the text
                            // "null" rather than failing. A missing feedback or timestamp stays
                            // null.
                            Review review = new Review( userName,
                                    Uri.parse(String.valueOf(doc.getData().get("user_image_url"))),
                                    String.valueOf(doc.getData().get("entity_rating")),
                                    (String )doc.getData().get("entity_feedback"),
                                    (String )doc.getData().get("entity_rate_timeStamp"));
                            reviews.add(review);
                        }

                    }catch(Exception e){
                        System.out.println("fetching users reviews : fetching : exception caught");
                        e.printStackTrace();
                    }

                }
                // The list is posted even when empty, so observers learn that the entity has no
                // reviews from other users.
                reviewLiveData.postValue(reviews);
            }
        }
        @Override
        protected Void doInBackground(Void... voids) {

            String userId = FirebaseSyncHelper.getUserId();
            // The document id is the lowercased entity type plus the id: "Movie" with id 42 gives
            // "movie_42".
            String entityCollectionName = entityType.toLowerCase()+"_"+entityId;

            // The path is user_contribution / collectionName / entity_collection /
            // entityCollectionName / user_list, and every document under user_list is fetched.
            FirebaseFirestore.getInstance()
                    .collection("user_contribution")
                    .document(collectionName)
                    .collection("entity_collection")
                    .document(entityCollectionName)
                    .collection("user_list")
                    .get()
                    .addOnCompleteListener(
                            task -> collectReviews(userId, task));

            return null;
        }
    }

    public MutableLiveData<ArrayList<Review>> loadReviews(int id, String user, String view, String entity){

        ReviewTask task = new ReviewTask(id, user, view, entity);
        // On the thread pool, several loads can overlap, and each success posts to the same
        // reviewLiveData.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return reviewLiveData;
    }


}
