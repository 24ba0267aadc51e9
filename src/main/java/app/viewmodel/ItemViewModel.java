/*
 * Loads content items from AppDatabase and reviews from ReviewDatabase off the main thread, and
 * delivers the results through LiveData. loadItem and loadItemList each start a task that posts
 * into one LiveData field shared by all calls, so a later load replaces what observers saw.
 * getReviews instead creates a new LiveData per call. The application context is kept so that
 * AppDatabase.getInstance can be called from the tasks.
 */
package app.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.data.AppDatabase;
import app.data.ReviewDatabase;

import model.ContentItem;
import model.Review;

import java.util.List;

public class ItemViewModel extends AndroidViewModel {

    private MutableLiveData item;
    private MutableLiveData itemList;
    private Context context;

    public ItemViewModel(Application application) {
        super(application);

        context = application.getApplicationContext();
        item = new MutableLiveData<ContentItem>();
        itemList = new MutableLiveData<List<ContentItem>>();

    }

    public MutableLiveData<ContentItem> loadItem(int id){


        ItemTask task = new ItemTask(id);
        // execute() uses AsyncTask's default serial executor, so queued item loads run one at a
        // time in call order.
        task.execute();


        return item;
    }

    public MutableLiveData<List<ContentItem>> loadItemList(int id){


        ItemListTask task = new ItemListTask(id);
        task.execute();


        return itemList;
    }

    /**
     * The reviews of a term that are stored here, each load posting a new list.
     */
    public MutableLiveData<List<Review>> getReviews(int termId){

        // Because each call gets a fresh LiveData, each observer receives only the reviews for its
        // own termId.
        MutableLiveData<List<Review>> reviews = new MutableLiveData<>();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> reviews.postValue(new ReviewDatabase(true).getReviewsForTerm(termId)));

        return reviews;
    }

    class ItemTask extends AsyncTask<Void, Void, Void>{

        int itemId = -1;

        public ItemTask(int id){
            itemId = id;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try{

                AppDatabase database = AppDatabase.getInstance(context);
                // Only the first match is used. An empty result posts null, so item no longer
                // holds an earlier id's value.
                List<ContentItem> found = database.findById(itemId);

                item.postValue(found.isEmpty() ? null : found.get(0));

            }catch(Exception e){
                // On failure nothing is posted, so observers keep the previous item.
                e.printStackTrace();
            }

            return null;
        }
    }

    class ItemListTask extends AsyncTask<Void, Void, Void>{

        int itemListId = -1;

        public ItemListTask(int id){
            itemListId = id;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try{

                AppDatabase database = AppDatabase.getInstance(context);
                // The list from findByListId is posted as returned, even when it is empty. A
                // thrown exception posts nothing.
                List<ContentItem> contentItems = database.findByListId(itemListId);

                itemList.postValue(contentItems);

            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }
    }


}
