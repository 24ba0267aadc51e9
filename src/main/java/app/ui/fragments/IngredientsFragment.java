/*
 * Shows a recipe's ingredients in a list, read from AppDatabase by the recipe id in the arguments,
 * with a no-result message when the list is empty. Each row shows the capitalized name, the
 * quantity and unit, and an image loaded through the host BaseActivity. Each row also offers a
 * tips dialog built from the ingredient's stored tips, and a NutrientValues screen that opens when
 * nutrient data exists for the ingredient and its variant. The adapter and the click handlers
 * share one list object, the fragment's ingredients field.
 */
package app.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seltavik.ed.activity.BaseActivity;
import com.seltavik.ed.activity.NutrientValues;
import com.seltavik.ed.historic.landmarks.R;

import app.data.AppConstants;
import app.data.AppDatabase;
import app.data.FirebaseSyncHelper;

import model.Ingredient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * lists the ingredients of a recipe
 */
public class IngredientsFragment extends Fragment {
	private ListView list;
	private IngredientAdapter adapter;
	private int recipeId;
	private List ingredients;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing recipeId argument falls back to 0, which is passed on to the query.
		this.recipeId = getArguments()
				.getInt("recipeId", 0);


		// The query runs on the UI thread during view setup.
		ingredients = AppDatabase.getInstance(getActivity())
				.getRecipeIngredients(recipeId);

        this.adapter = new IngredientAdapter(ingredients);

        list = getView().findViewById(R.id.list_ingredients);

        // The list itself is offered focus before any of its row children.
        list.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        list.setAdapter(adapter);

        TextView noResultFound = getView().findViewById(R.id.tv_no_result_found);
        if (ingredients.size() == 0) {
            noResultFound.setVisibility(View.VISIBLE);
        } else {
            noResultFound.setVisibility(View.GONE);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.recipe_ingredient_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Brings the list back to the first row each time the fragment resumes.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				list.smoothScrollToPosition(0);
			}
		});
	}

	/**
	 * Adapter over the fragment's ingredient list that keeps a view holder in each row's tag, so
	 * recycled rows skip the view lookups.
	 */
	private class IngredientAdapter extends BaseAdapter {
		private List ingredients;
		private LayoutInflater inflater;

		public IngredientAdapter(List ingredients) {
			this.ingredients = ingredients;
			this.inflater = getActivity().getLayoutInflater();
		}

		@Override
        public Ingredient getItem(int position) {
			return (Ingredient) ingredients.get(position);
		}

		@Override
		public int getCount() {
			return ingredients.size();
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id does not follow an item if the list changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			IngredientViewHolder holder;
			View rowView = convertView;

			// A new row is inflated and its child views are cached only when there is no recycled
			// view to reuse.
			if (rowView == null) {
				holder = new IngredientViewHolder();

				rowView = inflater.inflate(R.layout.one_item_ingredient_recipe_detail, parent, false);

				holder.nameView = rowView.findViewById(R.id.tv_ingredient_name);
				holder.quantityView = rowView.findViewById(R.id.tv_ingredient_quant);
				holder.unitView = rowView.findViewById(R.id.tv_ingredient_unit);
				holder.ingredientImageView = rowView.findViewById(R.id.ingredient_image);
				holder.nutriImageView = rowView.findViewById(R.id.nutri_image);
				holder.tipsImageView = rowView.findViewById(R.id.tips_image);


                rowView.setTag(holder);
			} else {
				holder = (IngredientViewHolder) rowView.getTag();
			}
			// Every text, visibility and listener below is reset on each call, because a recycled
			// row still holds the previous item's values and handlers.
			holder.nameView.setText(FirebaseSyncHelper.capitalizeWords(((Ingredient) ingredients.get(position)).getName(), " "));
			//an "as required" unit is shown on the quantity line and the unit line is hidden
			if(((Ingredient) ingredients.get(position)).getUnit().equalsIgnoreCase("as required")){
				holder.quantityView.setText("Qty:  " + ((Ingredient) ingredients.get(position)).getUnit());
				holder.unitView.setVisibility(View.INVISIBLE);
			} else {
				// The 0.## pattern drops trailing zeros and keeps at most two decimals: 3.0 shows
				// as 3, 2.5 as 2.5 and 1.256 as 1.26.
				holder.quantityView.setText("Qty:  " + new DecimalFormat("0.##").format(((Ingredient) ingredients.get(position)).getQuantity()));
				holder.unitView.setText("Unit:  " + (((Ingredient) ingredients.get(position)).getUnit()));
				holder.unitView.setVisibility(View.VISIBLE);
			}

			// position is final so each handler, built for this binding, reads the ingredient the
			// row shows now.
			holder.tipsImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tips are read from the database at click time, on the UI thread.
					String tips = AppDatabase.getInstance(getActivity()).getIngredientTips(((Ingredient) IngredientsFragment.this.ingredients.get(position)).getId());
					if (tips != null && !tips.equalsIgnoreCase("")) {
                        AlertDialog.Builder alertDialog =new AlertDialog.Builder(
                                getActivity());
                        alertDialog
                                .setCancelable(true)
                                .setMessage(tips.replaceAll("~~", "\n\n*"));

						Dialog dialog = alertDialog.show();
						//for left align the message text.
						TextView messageText = dialog.findViewById(android.R.id.message);
						// The message view is looked up after show, once the dialog has built its
						// content.
						messageText.setGravity(Gravity.LEFT);

						dialog.show();
					}else {
						FirebaseSyncHelper.showToastSafe(getActivity().getApplicationContext(),
								"No Tips Found", 0);
					}
				}
			});

			holder.nutriImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					List data=new ArrayList<>();
					data=AppDatabase.getInstance(getActivity()).findNutrients(((Ingredient) IngredientsFragment.this.ingredients.get(position)).getId(),((Ingredient) IngredientsFragment.this.ingredients.get(position)).getVariantId(), false);

					// A null or empty result counts as having no nutrition data and shows a toast
					// instead.
					if(data!=null && data.size()!=0){
						Intent intent=new Intent(getActivity(),NutrientValues.class);

						Bundle bundle = new Bundle();
						bundle.putInt("recipeId", recipeId);
						bundle.putString("recipeName",((Ingredient) IngredientsFragment.this.ingredients.get(position)).getName());
						bundle.putString("recipeImage",((Ingredient) IngredientsFragment.this.ingredients.get(position)).getImageName());
						bundle.putBoolean("isRecipeImageClick",false);
						bundle.putInt("baseingredientid", ((Ingredient) IngredientsFragment.this.ingredients.get(position)).getId());
						bundle.putInt("selected_ingredient_pos", position);
						// The ingredient's quantity is passed under the gram-equivalent key as it
						// stands, with no conversion here.
						bundle.putFloat("GramEquavalentQuantity", ((Ingredient) IngredientsFragment.this.ingredients.get(position)).getQuantity());
						intent.putExtras(bundle);

						startActivity(intent);
					}else{
						FirebaseSyncHelper.showToastSafe(getActivity().getApplicationContext(),
								getActivity().getString(R.string.no_nutrition_information_available_for_ingredient_msg), 0);
					}
				}
			});

			String imageName = ((Ingredient) ingredients.get(position)).getImageName().toLowerCase();
			// The image url joins the base url, a path part from string resources and the
			// lower-cased image name.
			String relative_path= AppConstants.imageBaseUrl+getString(R.string.imageSaveLocationPart) + imageName;

			((BaseActivity)getActivity()).loadImage(getActivity(),holder.ingredientImageView,imageName,relative_path,true);

			return rowView;
		}

		private class IngredientViewHolder {
			TextView nameView;
			TextView quantityView;
			TextView unitView;
			ImageView ingredientImageView;
			ImageView nutriImageView;
			ImageView tipsImageView;

		}

	}
}
