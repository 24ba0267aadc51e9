/*
 * Lists nutrient values either for one ingredient of a recipe or, when the "isRecipeImageClick"
 * extra is true, for the whole recipe. onCreate reads the recipe id, name, image and selected
 * position from the extras and loads the recipe's ingredients from AppDatabase. The
 * single-ingredient path fills and sorts that ingredient's nutrient list at once. The recipe path
 * hands the work to NutrientLoadTask, which merges every ingredient's nutrients on a worker thread
 * and builds the list in onPostExecute. Both paths sort names in descending case-insensitive
 * order, set a NutrientAdapter and cancel the progress dialog opened at the start.
 */
package com.seltavik.ed.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.ed.historic.landmarks.R;

import adapter.NutrientAdapter;

import app.data.AppConstants;
import app.data.AppDatabase;
import app.data.FirebaseSyncHelper;

import model.ContentItem;
import model.Ingredient;
import model.Nutrient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NutrientValues extends BaseActivity {
    private ContentItem recipe;
    Bundle args;

    private ListView listView;
    private ImageView ingredientImageView;
    private TextView ingredientTextView;
    private Toolbar toolbar;
    private int recipeId;
    private int selectedIngredientPos;
    private ProgressDialog progressDialog;
    private String screenName;
    private String ingredientName;
    private NutrientAdapter adapter;
    private TextView quantityTitle;
    private TextView driTextView;
    private int baseIngredientId;
    private float gramEquivalentQuantity;
    private boolean isRecipeImageClick;
    // recipe nutrition specific
    private List baseIngredientIds;
    /**
     * The single-ingredient path holds exactly one id and one gram quantity in these lists and
     * reads entry 0 back when it fetches nutrients.
     */
    private ArrayList quantities;
    /**
     * Starts empty, so a recipe with no ingredients leaves it empty and the list shows nothing;
     * otherwise NutrientLoadTask replaces it.
     */
    private List mergedResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog cannot be cancelled by the user. It is cancelled only after an adapter has
        // been set, either in the single-ingredient branch or in NutrientLoadTask.onPostExecute.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getString(R.string.loading_data));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        screenName = "Nutrition";
        args = getIntent().getExtras();

        recipe = new ContentItem();
        // getInt returns 0 for a missing key, so an absent "recipeId" or "selected_ingredient_pos"
        // means id 0 or the first ingredient.
        recipeId = args.getInt("recipeId");
        recipe.setIngredients(AppDatabase.getInstance(this).getRecipeIngredients(recipeId));
        recipe.setName(args.getString("recipeName"));
        recipe.setImageName(args.getString("recipeImage"));
        selectedIngredientPos = args.getInt("selected_ingredient_pos");

        setContentView(R.layout.nutrition_footer_layout);
        drawerEnabled = false;

        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);

        setToolbarTitle("Nutritional Value");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setupViews();

        ingredientImageView = findViewById(R.id.ingredient_image_textview);

        ingredientTextView = findViewById(R.id.ingredient_textview);
        driTextView = findViewById(R.id.textview_dri);

        listView = findViewById(android.R.id.list);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is passed to the list's own onTouchEvent and the listener returns
                // true. The list therefore does its own scrolling while the parent is held off
                // between down and up.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
        quantityTitle = findViewById(R.id.quantity_title);

        // get arguments for merge recipe nutrients
        baseIngredientIds = new ArrayList();
        quantities = new ArrayList();
        mergedResults = new ArrayList();
        // Missing extras read as 0, 0f and false, so a missing "isRecipeImageClick" selects the
        // single-ingredient path. The "GramEquavalentQuantity" key must match the sender's
        // spelling exactly.
        baseIngredientId = args.getInt("baseingredientid");
        gramEquivalentQuantity = args.getFloat("GramEquavalentQuantity");
        isRecipeImageClick = args.getBoolean("isRecipeImageClick");

        if (this.isRecipeImageClick) {
            ((TextView) findViewById(R.id.quantity_title)).setText(R.string.qty);
            ((TextView) findViewById(R.id.tv_dri)).setText(R.string.dri_title_forRecipe_Nutiriton);

            NutrientLoadTask nutrientLoadTask = new NutrientLoadTask();
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // waiting behind them on the default serial executor.
            nutrientLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            baseIngredientIds.add(baseIngredientId);
            quantities.add(gramEquivalentQuantity);


            // Nutrients are fetched only when the selected ingredient has none yet, and the result
            // is stored on that ingredient. The lookup uses the "baseingredientid" extra and its
            // gram quantity, not the ingredient's own id and quantity.
            if (recipe.getIngredients().get(selectedIngredientPos).getNutrients() == null || recipe.getIngredients().get(selectedIngredientPos).getNutrients().size() == 0) {
                recipe.getIngredients().get(selectedIngredientPos).setNutrients(AppDatabase.getInstance(getApplicationContext()).findNutrients((Integer) baseIngredientIds.get(0), (Float) quantities.get(0), false));
            }

            // An ascending case-insensitive sort followed by the reverse gives descending order.
            // "Iron", "calcium" and "Zinc" sort to calcium, Iron, Zinc and end as Zinc, Iron,
            // calcium.
            Collections.sort(recipe.getIngredients().get(selectedIngredientPos).getNutrients(), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Nutrient p1 = (Nutrient) o1;
                    Nutrient p2 = (Nutrient) o2;
                    return p1.getName().compareToIgnoreCase(p2.getName());

                }
            });
            Collections.reverse(recipe.getIngredients().get(selectedIngredientPos).getNutrients());

            if (recipe.getIngredients().get(selectedIngredientPos).getNutrients() != null && recipe.getIngredients().get(selectedIngredientPos).getNutrients().size() != 0) {
                int counter = recipe.getIngredients().get(selectedIngredientPos).getNutrients().size();
            }
            adapter = new NutrientAdapter(this, this, recipe.getIngredients().get(selectedIngredientPos).getNutrients());
            listView.setAdapter(adapter);
            progressDialog.cancel();
        }
        // Both paths show the recipe name here, not the ingredient name.
        ingredientTextView.setText(FirebaseSyncHelper.capitalizeWords(recipe.getName(), " "));

        // The image path is imageBaseUrl + the imageSaveLocationPart string + the image name
        // passed in recipeImage.
        ingredientName = recipe.getImageName();
        String imageLocation = AppConstants.imageBaseUrl + (this.getString(R.string.imageSaveLocationPart) + ingredientName);
        {
            loadImage(this, ingredientImageView, ingredientName, imageLocation, true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Only the home item is handled: it finishes the activity and returns true. Every other
        // item returns false, whatever super returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        // Mirrors onStop, except that here the helper calls run before super.onStart.
        try {
            FirebaseSyncHelper.getInstance(this).onContextDetached(this);
            FirebaseSyncHelper.getInstance(this).logEvent(screenName + " page");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            FirebaseSyncHelper.getInstance(this).onDataCleared(screenName + " page");
            FirebaseSyncHelper.getInstance(this).onContextAttached(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStop();
    }

    // for the recipe part

    class NutrientLoadTask extends AsyncTask<Void, String, String> {
        /**
         * Collects ingredients whose quantity is 0 or whose lookup found no nutrients; their names
         * feed the DRI message.
         */
        private List<Ingredient> missingIngredients = new ArrayList<Ingredient>();
        private List nutrientResults = new ArrayList();
        private String missingNames = new String();

        public NutrientLoadTask() {
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread. The first ingredient's list becomes mergedResults
            // unchanged, and each later list is folded in with Nutrient.merge, so three
            // ingredients give merge(merge(r0, r1), r2). An ingredient counted as missing is still
            // passed to the merge.
            for (int i = 0; i < recipe.getIngredients().size(); i++) {

                nutrientResults = AppDatabase.getInstance(NutrientValues.this).findNutrients(recipe.getIngredients().get(i).getId(), recipe.getIngredients().get(i).getQuantity(), true);

                if (recipe.getIngredients().get(i).getQuantity() == 0 || nutrientResults == null || nutrientResults.size() == 0) {
                    missingIngredients.add(recipe.getIngredients().get(i));
                }

                mergedResults = (i == 0) ? nutrientResults : Nutrient.merge(mergedResults, nutrientResults);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String nutrientResults) {

            // Joins the missing names with commas and puts " and " before the last. A, B, C give
            // "A, B and C", two give "A and B", and one gives just "A".
            for (int i = 0; i < missingIngredients.size(); i++) {
                if (i == 0) {
                    // the first name needs no separator
                } else if (i == (missingIngredients.size() - 1)) {
                    missingNames += " and ";
                } else {
                    missingNames += ", ";
                }
                missingNames += FirebaseSyncHelper.capitalizeWords(missingIngredients.get(i).getName(), " ");
            }
            // One missing ingredient takes the msg2 ending and several take msg3. With none, the
            // DRI view gets height 0 so it takes no space.
            if (missingIngredients.size() == 1) {
                driTextView.setText(getString(R.string.nutrition_not_used_msg1) + " " + missingNames + " " + getString(R.string.nutrition_not_used_msg2));
            } else if (missingIngredients.size() > 1) {
                driTextView.setText(getString(R.string.nutrition_not_used_msg1) + " " + missingNames + " " + getString(R.string.nutrition_not_used_msg3));
            } else {
                driTextView.setHeight(0);
            }

            quantityTitle.setText(R.string.qty);

            // Names compare without regard to case. A Nutrient with a null name sorts after named
            // ones, and null entries compare equal to anything. After the reverse, unnamed entries
            // come first: "Iron", null, "calcium" sort to calcium, Iron, null and end as null,
            // Iron, calcium.
            Collections.sort(mergedResults, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Nutrient p1 = (Nutrient) o1;
                    Nutrient p2 = (Nutrient) o2;
                    if (p1 != null && p2 != null && p1.getName() != null && p2.getName() != null) {
                        return p1.getName().compareToIgnoreCase(p2.getName());
                    } else if (p1 != null && p2 != null && p1.getName() != null && p2.getName() == null) {
                        return -1;
                    } else if (p1 != null && p2 != null && p1.getName() == null && p2.getName() != null) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            Collections.reverse(mergedResults);

            adapter = new NutrientAdapter(NutrientValues.this, NutrientValues.this, mergedResults);
            listView.setAdapter(adapter);
            progressDialog.cancel();

            super.onPostExecute(nutrientResults);
        }

    }

}
