/*
 * Loads categories from ReviewDatabase in a background task and removes entries whose names
 * repeat, ignoring case. The rest are posted to the one LiveData that search() returns. Every call
 * starts a new task but reuses that same LiveData.
 */
package app.viewmodel;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.data.ReviewDatabase;

import model.Category;

import java.util.ArrayList;

public class CategoryViewModel extends AndroidViewModel {

    private MutableLiveData<ArrayList<Category>> results;

    public CategoryViewModel(Application application) {
        super(application);

        results = new MutableLiveData<ArrayList<Category>>();

    }

    public MutableLiveData<ArrayList<Category>> search(String query){

        CategoryTask task = new CategoryTask(query);
        task.execute();

        return results;

    }


    private class CategoryTask extends AsyncTask<Void, Void, Void> {

        String query = "";
        CategoryTask(String query){

            super();
            this.query = query;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            ReviewDatabase database = new ReviewDatabase();

            ArrayList<Category> categories = database.getCategories();
            ArrayList<Category> ret = new ArrayList<>();

            // When a name appears again later, it is removed at its earlier index, so the last
            // occurrence survives. For example, [A, b, a] loses A at i=0, i is reset to 0, and [b,
            // a] has no more matches. An empty list gives a bound of -1 and skips the loop.
            for(int i = 0; i < categories.size()-1; i++){

                for(int j = i+1; j < categories.size(); j++){

                    if(categories.get(i).getName().equalsIgnoreCase(categories.get(j).getName())){
                        System.out.println("Global search categories : j : "+categories.get(j).getName());
                        categories.remove(i);
                        // another element now sits at position i, check it again
                        i--;
                        break;
                    }
                }

            }

            results.postValue(categories);

            return null;
        }
    }


}
