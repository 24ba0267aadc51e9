package app.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.s_2;

import app.data.AppDatabase;

import model.ContentItem;

import java.util.List;

public class ItemViewModel extends AndroidViewModel {

    private s_2 item;
    private s_2 itemList;
    private Context context;

    public ItemViewModel(Application application) {
        super(application);

        // Holds the application context, which lives as long as the process, so tasks can outlive
        // a screen.
        context = application.getApplicationContext();
        item = new s_2<ContentItem>();
        itemList = new s_2<List<ContentItem>>();

    }

    /**
     * Each call starts a new lookup but returns the same item holder every time.
     */
    public s_2<ContentItem> loadItem(int id){


        ItemTask task = new ItemTask(id);
        task.execute();


        return item;
    }

    public s_2<List<ContentItem>> loadItemList(int id){


        ItemListTask task = new ItemListTask(id);
        task.execute();


        return itemList;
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
                // Only the first match is used. An empty result throws IndexOutOfBoundsException,
                // which is caught, so item keeps its previous value.
                ContentItem contentItem = database.findById(itemId).get(0);

                item.l(contentItem);

            }catch(Exception e){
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
                // The result is passed on as is, including null or an empty list.
                List<ContentItem> contentItems = database.findByListId(itemListId);

                itemList.l(contentItems);

            }catch(Exception e){
                e.printStackTrace();
            }

            return null;
        }
    }


}
