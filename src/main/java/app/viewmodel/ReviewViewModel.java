package app.viewmodel;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.s_2;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.a0_2;
import com.google.firebase.firestore.b0_2;

import app.data.FirebaseSyncHelper;

import model.Review;

import java.util.ArrayList;

public class ReviewViewModel extends AndroidViewModel {


    /**
     * Shared by every load of this view model and never cleared, so repeated loads add to the same
     * list.
     */
    private ArrayList<Review> reviews = new ArrayList<>();
    private s_2 pendingLiveData;
    private s_2<ArrayList<Review>> reviewLiveData;

    public ReviewViewModel(Application application) {
        super(application);

        if(pendingLiveData == null)
            pendingLiveData = new s_2<>();

        if(reviewLiveData == null)
            reviewLiveData = new s_2<>();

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

            // collectionName stays null for an unknown view key, or for list_view with an entity
            // outside the four listed. A null viewKey throws here.
            switch(viewKey){

                case "list_view"   : if(entityName.equalsIgnoreCase("movie")){
                    collectionName = "movie";
                }else if(entityName.equalsIgnoreCase("flora")){
                    collectionName = "flora";
                }else if(entityName.equalsIgnoreCase("animal")){
                    collectionName = "animal";
                }else if(entityName.equalsIgnoreCase("Celebrity_Cells")){
                    collectionName = "Celebrity_Cells";
                }
                break;
                case "map_view"    : collectionName = "places";  break;
                case "route_view"  : collectionName = "route"; break;
                case "food_view"   : collectionName = "food"; break;
                case "language_view" : collectionName = "language";

            }

        }


        private void collectReviews(String userId, Task<b0_2> task){

            // A failed query adds nothing and reports nothing.
            if(task.isSuccessful()){

                for(a0_2 doc : task.getResult()){
                    try{
                        String _userId = (String )doc.f().get("user_id");
                        String userName = (String )doc.f().get("user_name");

                        // A missing or empty user_name is shown as "Guest".
                        if(userName == null || userName.isEmpty())
                            userName = "Guest";


                        // Skips the current user's own review. If userId is null this throws, and
                        // the catch below skips every document.
                        if(!userId.equalsIgnoreCase(_userId) ){

                            Review review = new Review( userName,
                                    Uri.parse(String.valueOf(doc.f().get("user_image_url"))),
                                    String.valueOf(doc.f().get("entity_rating")),
                                    (String )doc.f().get("entity_feedback"),
                                    (String )doc.f().get("entity_rate_timeStamp"));
                            reviews.add(review);
                        }

                    }catch(Exception e){
                        // One bad document, such as a field that is not a String, is skipped and
                        // the loop goes on.
                        System.out.println("fetching users reviews : fetching : exception caught");
                        e.printStackTrace();
                    }

                }
            }
        }
        @Override
        protected Void doInBackground(Void... voids) {

            String userId = FirebaseSyncHelper.getUserId();
            // Example: entityType "Movie" and id 12 give "movie_12".
            String entityCollectionName = entityType.toLowerCase()+"_"+entityId;

            // addOnCompleteListener returns at once; collectReviews runs later, when the query
            // completes.
            FirebaseFirestore.h()
                    .b("user_contribution")
                    .C(collectionName)
                    .f("entity_collection")
                    .C(entityCollectionName)
                    .f("user_list")
                    .g()
                    .addOnCompleteListener(
                            task -> collectReviews(userId, task));

            return null;
        }


        @Override
        protected void onPostExecute(Void o) {
            // Hands over the shared reviews list itself, the same object collectReviews appends
            // to.
            reviewLiveData.l(reviews);
        }
    }

    public s_2<ArrayList<Review>> loadReviews(int id, String user, String view, String entity){

        ReviewTask task = new ReviewTask(id, user, view, entity);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return reviewLiveData;
    }


}
