/*
 * Fetches facts from ReviewDatabase in a background task and posts them into the single LiveData
 * that loadResults returns to every caller.
 */
package app.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.data.ReviewDatabase;

import java.util.ArrayList;

public class ListViewModel  extends AndroidViewModel {

    private MutableLiveData<ArrayList> results;

    public ListViewModel(Application application) {
        super(application);

        if(results == null)
            results = new MutableLiveData<>();
    }

    public MutableLiveData<ArrayList> loadResults(){

        LoadListTask task = new LoadListTask();
        // Tasks run on the thread pool, so overlapping loads can finish in any order, and the last
        // one to post wins.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return results;
    }

    private class LoadListTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {

            try{
                ReviewDatabase database = new ReviewDatabase(true);
                ArrayList data = database.getFacts();
                results.postValue(data);

            }catch(Exception e){
                // An exception prints its trace and posts nothing.
                e.printStackTrace();
            }

            return null;
        }
    }
}
