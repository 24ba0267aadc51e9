/*
 * Runs a search screen over a local database, shows the hits in a RecyclerView, and narrows them
 * with a category spinner and, outside entity-base mode, a sub-category spinner. onCreate builds
 * state, binding, view model and search in that order, then wires the listeners. A query change, a
 * filter pick, a toolbar click with a query, or a back press with a query each cancel the running
 * tasks and post a fresh SearchTask 100 ms later. SearchTask loads the first page and adds
 * suggestions when there are few hits. In entity-base mode its onPostExecute starts a chain of
 * LoadMoreSearchTask pages. The tasks and the listeners share offset, resultList, newResults,
 * queryText and selectedFilter.
 */
package com.seltavik.ed.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AdapterContract;
import app.adapter.SearchResultAdapter;
import config.AppConfig;
import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;
import databinding.GlobalSearchBinding;
import model.Category;
import model.CategoryItem;
import app.viewmodel.CategoryViewModel;

import com.seltavik.ed.historic.landmarks.R;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchNew extends BaseActivity {
	/**
	 * Always the latest first-page task; each restart replaces it, so a later cancel reaches only
	 * that instance.
	 */
	private SearchTask searchTask;
	private LoadMoreSearchTask loadMoreTask;
	/**
	 * Label taken from filterNames at the chosen spinner position and passed to every database
	 * query.
	 */
	private String selectedFilter;
	/**
	 * Holds "All" followed by title-cased category names; it backs the filter spinner adapter, so
	 * list index equals spinner position.
	 */
	private ArrayList filterNames = new ArrayList();
	/**
	 * Category list from the view model; populateFilters and the filter listener read its current
	 * value directly to map names to categories.
	 */
	private LiveData searchResults;
	private Bundle intentExtras;
	private SharedPreferences preferences;
	private RecyclerView.Adapter resultAdapter;
	/**
	 * resultList is the list shown; SearchTask replaces it and LoadMoreSearchTask appends
	 * newResults, its latest page.
	 */
	private ArrayList resultList, newResults;
	private GlobalSearchBinding binding;
	private CategoryViewModel viewModel;
	private Observer resultsObserver;
	/**
	 * filterInitialized stays false until the first spinner callback, so the automatic selection
	 * when the adapter is attached does not restart the search; clickInProgress blocks further
	 * taps until onResume or a filter pick clears it.
	 */
	private boolean filterInitialized, clickInProgress;
	private String defaultFilter;
	/**
	 * offset is the start row of the next page; each load-more adds pageSize before querying, and
	 * every new search resets it to 0, so offsets run 5000, 10000 and so on.
	 */
	private int pageSize = 5000, offset = 0;
	private String queryText = "";
	/**
	 * Counts the category names appended to filterNames; the filter row is shown only once it
	 * exceeds 1.
	 */
	private int filterCount = 0;

	/**
	 * In entity-base mode any pick reruns the search. Otherwise "All" reruns it and hides the
	 * sub-filter row, while another category fills the sub-filter spinner, whose own listener
	 * reruns the search.
	 */
	private void setupFilterSpinner() {
		binding.filterSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> parent,
					View view, int position,
					long id) {
				// A filter pick also re-enables taps on results.
				clickInProgress = false;
				selectedFilter = ((String) filterNames.get(position));
				if (AppConfig.isEntityBaseApp) {
					// Skips the callback the spinner fires when its adapter is set, before the
					// user has chosen anything.
					if (filterInitialized) {
						try {
							// Cancelling first keeps a stopped task's onPostExecute from running;
							// the new task is started 100 ms later on the main thread.
							searchTask.cancel(true);
							loadMoreTask.cancel(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								offset = 0;
								searchTask = new SearchTask();
								searchTask.execute();
								binding.subFilterLayout.setVisibility(View.INVISIBLE);
							}
						}, 100);
					}
				} else {
					if (filterInitialized) {
						if (!selectedFilter.equalsIgnoreCase("All")) {
							binding.subFilterLayout.setVisibility(View.VISIBLE);
							String subFilter = "";
							// Scans the categories for one whose name matches ignoring case, which
							// is needed because filterNames holds title-cased names; its image
							// value is used as the category key, and the key stays empty when
							// nothing matches.
							for (int i = 0; i < ((List) searchResults.getValue()).size(); i++) {
								if (selectedFilter.equalsIgnoreCase(((Category) ((List) searchResults
										.getValue()).get(i)).getName())) {
									subFilter = ((Category) ((List) searchResults.getValue())
											.get(i)).getImage();
									break;
								}

							}
							// No search is started here; the sub-filter listener does that when
							// the new spinner reports its first selection.
							loadSubFilters(subFilter);
						} else {
							try {
								searchTask.cancel(true);
								loadMoreTask.cancel(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									offset = 0;
									searchTask = new SearchTask();
									searchTask.execute();
									binding.subFilterLayout
											.setVisibility(View.INVISIBLE);
								}
							}, 100);
						}
					}
				}
				// Set after the branches so that only the very first callback is skipped.
				filterInitialized = true;
			}

			public void onNothingSelected(
					AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Every sub-filter pick, including the one the spinner reports right after loadSubFilters sets
	 * its adapter, cancels the tasks and reruns the search from offset 0.
	 */
	private void setupSubFilterSpinner() {
		binding.subFilterSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view,
							int i, long l) {
						try {
							searchTask.cancel(true);
							loadMoreTask.cancel(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						new Handler().postDelayed(new Runnable() {
							public void run() {
								offset = 0;
								searchTask = new SearchTask();
								searchTask.execute();
							}
						}, 100);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * With a query entered, the toolbar navigation button clears it and reruns the search; with no
	 * query it acts as a back press.
	 */
	private void setupNavigationClick() {
		binding.toolbar
				.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (queryText != null
								&& !queryText.equalsIgnoreCase("")) {
							binding.searchView.setQuery("", false);
							binding.searchView.setIconified(false);
							binding.searchView.clearFocus();
							try {
								searchTask.cancel(true);
								loadMoreTask.cancel(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									offset = 0;
									searchTask = new SearchTask();
									searchTask.execute();
								}
							}, 100);
						} else {
							onBackPressed();
						}
					}
				});
	}

	/**
	 * Scoped to this activity, so the same view model survives configuration changes.
	 */
	private void initViewModel() {
		viewModel = new ViewModelProvider(this).get(
				CategoryViewModel.class);
	}

	private void setupSearchScreen() {
		setupNavigationClick();
		setupFilterSpinner();
		setupSearchView();
	}

	/**
	 * Must run before any code that touches binding; the layout is inflated and bound here.
	 */
	private void setupBinding() {
		binding = DataBindingUtil.setContentView(this,
				R.layout.activity_global_search_new);
		setupToolbar(true, binding.toolbar);
	}

	/**
	 * The order matters: initState creates the tasks that initSearch cancels, setupBinding creates
	 * the views, and initViewModel must precede the viewModel.search call in initSearch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initState();
		setupBinding();
		initViewModel();
		initSearch();
		setupSearchScreen();
	}

	/**
	 * Placeholder tasks are created so that the first cancel calls have a non-null target.
	 */
	private void initState() {
		exitOnBackEnabled = false;
		refreshOnResume = false;
		intentExtras = new Bundle();
		preferences = getSharedPreferences("myPref", Context.MODE_PRIVATE);
		searchTask = new SearchTask();
		loadMoreTask = new LoadMoreSearchTask();
	}

	/**
	 * Resets the view states, subscribes the filter list to the category LiveData, and schedules
	 * the first search with the "All" filter.
	 */
	private void initSearch() {
		setToolbarTitle("Search");
		setupViews();
		binding.searchView.setIconified(false);
		binding.searchView.clearFocus();
		binding.searchView.setQueryHint("Search");
		binding.subFilterLayout.setVisibility(View.INVISIBLE);
		binding.loadMoreProgress.setVisibility(View.GONE);
		binding.emptyView.setVisibility(View.GONE);
		defaultFilter = "All";
		// The result may be null, which is why the observer is attached only after a null check.
		searchResults = viewModel.search(null);
		filterNames.add("All");
		// The observer appends category names to the filter spinner on each emission; a reference
		// is also kept in resultsObserver.
		Observer localObserver = resultsObserver = results -> populateFilters(((List) results));
		if (searchResults != null)
			searchResults.observe(GlobalSearchNew.this, localObserver);
		filterInitialized = false;
		selectedFilter = "All";
		try {
			offset = 0;
			searchTask.cancel(true);
			loadMoreTask.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first search runs 100 ms later; offset was already reset above.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				searchTask = new SearchTask();
				searchTask.execute();
			}
		}, 100);
	}

	/**
	 * The argument is only null-checked; the loop reads the LiveData's current value instead. The
	 * adapter is rebuilt after each name, so with three categories filterNames becomes "All" plus
	 * three names, filterCount 3, and the filter row appears once the second name is added.
	 */
	private void populateFilters(List paramList) {
		if (paramList != null) {
			for (int i = 0; i < ((List) searchResults.getValue()).size(); i++) {
				filterNames.add(FirebaseSyncHelper.toTitleCase(((Category) ((List) searchResults
						.getValue()).get(i)).getName()));
				filterCount = filterCount + 1;
				updateFilterSpinner();
			}
		}
	}

	/**
	 * Fetches the category's sub-categories, shows them in the sub-filter spinner, and then
	 * attaches its listener.
	 */
	private void loadSubFilters(String categoryId) {
		ArrayList subFilters = new ReviewDatabase()
				.getSubCategories(categoryId);
		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, subFilters);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		binding.subFilterSpinner.setAdapter(adapter);
		setupSubFilterSpinner();
	}

	/**
	 * After a blink animation on the tapped row, this opens a screen chosen by app mode, the
	 * item's view type and premium flags from preferences. In entity-base mode it goes to map
	 * detail if all content is premium or the item is premium, otherwise to the premium screen.
	 * Otherwise map_view and food_view need the matching premium flag or a premium item, list_view
	 * always opens, route_view needs a connection, and other view types open nothing.
	 */
	private void openResult(final ArrayList items, final int position,
			View view) {
		// Hides the keyboard before the animation starts.
		binding.searchView.clearFocus();
		if (AppConfig.isEntityBaseApp) {
			if (preferences.getBoolean("is_premium_all", false)
					|| ((CategoryItem) items.get(position)).isPremium()) {
				Animation blink = AnimationUtils.loadAnimation(this, R.anim.blink);
				blink.setAnimationListener(new AnimationListener() {
					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(
							Animation animation) {
						// The extras carry id, name, table and category, with the category stored
						// under both catName and selected_subcat, plus a flag marking that the
						// screen was opened from search.
						Intent i = new Intent(GlobalSearchNew.this,
								MapViewDetailActivityNew.class);
						intentExtras.putInt("term_id",
								((CategoryItem) items.get(position))
										.getId());
						intentExtras.putString("term_name",
								((CategoryItem) items.get(position))
										.getName());
						intentExtras.putString("table_name",
								((CategoryItem) items.get(position))
										.getTableName());
						intentExtras.putString("catName",
								((CategoryItem) items.get(position))
										.getCategory());
						intentExtras.putString("selected_subcat", ((CategoryItem) items.get(position)).getCategory());
						intentExtras.putBoolean("intent_from_search", true);
						i.putExtras(intentExtras);
						startActivity(i);
					}
				});
				// The screen starts only when the blink ends, from onAnimationEnd.
				view.startAnimation(blink);
			} else {
				Animation blink = AnimationUtils.loadAnimation(this, R.anim.blink);
				blink.setAnimationListener(new AnimationListener() {
					public void onAnimationRepeat(
							Animation animation) {
					}

					public void onAnimationStart(
							Animation animation) {
					}

					public void onAnimationEnd(
							Animation animation) {
						Intent i = new Intent(GlobalSearchNew.this,
								PremiumActivity.class);
						startActivity(i);
					}
				});
				view.startAnimation(blink);
			}
		} else {
			// View type is compared ignoring case.
			if (("map_view"
					.equalsIgnoreCase(((CategoryItem) items.get(position)).getViewType()))) {
				if (preferences.getBoolean("is_premium_all", false)
						|| preferences.getBoolean("is_premium_place", false)
						|| ((CategoryItem) items.get(position)).isPremium()) {
					Animation blink = AnimationUtils
							.loadAnimation(this, R.anim.blink);
					blink.setAnimationListener(new AnimationListener() {
						public void onAnimationRepeat(
								Animation animation) {
						}

						public void onAnimationStart(
								Animation animation) {
						}

						public void onAnimationEnd(
								Animation animation) {
							Intent i = new Intent(GlobalSearchNew.this,
									MapViewDetailActivityNew.class);
							intentExtras.putInt("term_id",
									((CategoryItem) items.get(position))
											.getId());
							intentExtras.putString("term_name",
									((CategoryItem) items.get(position))
											.getName());
							intentExtras.putString("table_name",
									((CategoryItem) items.get(position))
											.getTableName());
							intentExtras.putString("catName",
									((CategoryItem) items.get(position))
											.getCategory());
							intentExtras.putString("selected_subcat", ((CategoryItem) items.get(position)).getCategory());
							intentExtras.putBoolean("intent_from_search", true);
							i.putExtras(intentExtras);
							startActivity(i);
						}
					});
					view.startAnimation(blink);
				} else {
					Animation blink = AnimationUtils
							.loadAnimation(this, R.anim.blink);
					blink.setAnimationListener(new AnimationListener() {
						public void onAnimationRepeat(
								Animation animation) {
						}

						public void onAnimationStart(
								Animation animation) {
						}

						public void onAnimationEnd(
								Animation animation) {
							Intent i = new Intent(GlobalSearchNew.this,
									PremiumActivity.class);
							startActivity(i);
						}
					});
					view.startAnimation(blink);
				}
			} else if (("list_view"
					.equalsIgnoreCase(((CategoryItem) items.get(position)).getViewType()))) {
				Animation blink = AnimationUtils
						.loadAnimation(this, R.anim.blink);
				blink.setAnimationListener(new AnimationListener() {
					public void onAnimationRepeat(
							Animation animation) {
					}

					public void onAnimationStart(
							Animation animation) {
					}

					public void onAnimationEnd(
							Animation animation) {
						Intent i = new Intent(GlobalSearchNew.this,
								ListViewDetailActivity.class);
						intentExtras.putInt("term_id",
								((CategoryItem) items.get(position))
										.getId());
						intentExtras.putString("term_name",
								((CategoryItem) items.get(position))
										.getName());
						intentExtras.putString("table_name",
								((CategoryItem) items.get(position))
										.getTableName());
						intentExtras.putString("catName",
								((CategoryItem) items.get(position))
										.getCategory());
						intentExtras.putString("selected_subcat", ((CategoryItem) items.get(position)).getCategory());
						i.putExtras(intentExtras);
						startActivity(i);
					}
				});
				view.startAnimation(blink);
			} else if (("food_view"
					.equalsIgnoreCase(((CategoryItem) items.get(position)).getViewType()))) {
				// Recipe items unlock with either the all-content or the recipe premium flag, or
				// when the item itself is premium.
				if (preferences.getBoolean("is_premium_all", false)
						|| preferences.getBoolean("is_premium_recipe", false)
						|| ((CategoryItem) items.get(position)).isPremium()) {
					Animation blink = AnimationUtils
							.loadAnimation(this, R.anim.blink);
					blink.setAnimationListener(new AnimationListener() {
						public void onAnimationRepeat(
								Animation animation) {
						}

						public void onAnimationStart(
								Animation animation) {
						}

						public void onAnimationEnd(
								Animation animation) {
							Intent i = new Intent(GlobalSearchNew.this,
									RecipeDetailViewActivity.class);
							intentExtras.putInt("term_id",
									((CategoryItem) items.get(position))
											.getId());
							intentExtras.putString("term_name",
									((CategoryItem) items.get(position))
											.getName());
							intentExtras.putString("table_name",
									((CategoryItem) items.get(position))
											.getTableName());
							intentExtras.putString("catName",
									((CategoryItem) items.get(position))
											.getCategory());
							intentExtras.putString("selected_subcat", ((CategoryItem) items.get(position)).getCategory());
							i.putExtras(intentExtras);
							startActivity(i);
						}
					});
					view.startAnimation(blink);
				} else {
					Animation blink = AnimationUtils
							.loadAnimation(this, R.anim.blink);
					blink.setAnimationListener(new AnimationListener() {
						public void onAnimationRepeat(
								Animation animation) {
						}

						public void onAnimationStart(
								Animation animation) {
						}

						public void onAnimationEnd(
								Animation animation) {
							Intent i = new Intent(GlobalSearchNew.this,
									PremiumActivity.class);
							startActivity(i);
						}
					});
					view.startAnimation(blink);
				}
			} else if (("route_view"
					.equalsIgnoreCase(((CategoryItem) items.get(position)).getViewType()))) {
				// Proceeds only when FirebaseSyncHelper.isOnlineOrShowToast returns true;
				// otherwise nothing opens.
				if (FirebaseSyncHelper.isOnlineOrShowToast(this, true, null)) {
					Animation blink = AnimationUtils
							.loadAnimation(this, R.anim.blink);
					blink.setAnimationListener(new AnimationListener() {
						public void onAnimationRepeat(
								Animation animation) {
						}

						public void onAnimationStart(
								Animation animation) {
						}

						public void onAnimationEnd(
								Animation animation) {
							Intent i = new Intent(GlobalSearchNew.this,
									RouteDetailViewActivity.class);
							intentExtras.putInt("term_id",
									((CategoryItem) items.get(position))
											.getId());
							intentExtras.putString("term_name",
									((CategoryItem) items.get(position))
											.getName());
							intentExtras.putString("table_name",
									((CategoryItem) items.get(position))
											.getTableName());
							intentExtras.putString("catName",
									((CategoryItem) items.get(position))
											.getCategory());
							// Only route items also pass their image name.
							intentExtras.putString("term_image",
									((CategoryItem) items.get(position))
											.getImageName());
							intentExtras.putString("selected_subcat", ((CategoryItem) items.get(position)).getCategory());
							i.putExtras(intentExtras);
							startActivity(i);
						}
					});
					view.startAnimation(blink);
				}
			}
		}
	}

	/**
	 * Submitting only stores the text; searches run on every text change. Both handlers return
	 * false, so SearchView keeps its default handling.
	 */
	private void setupSearchView() {
		binding.searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String newText) {
						queryText = newText;
						binding.searchView.setQuery(newText, false);
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						queryText = newText;
						binding.searchView.setIconified(false);
						try {
							searchTask.cancel(true);
							loadMoreTask.cancel(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Each change schedules a new task 100 ms later, after cancelling the
						// running ones.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								offset = 0;
								searchTask = new SearchTask();
								searchTask.execute();
							}
						}, 100);
						return false;
					}
				});
	}

	/**
	 * Paging runs only with an empty query and in entity-base mode. offset 0 starts the first
	 * page; after that, another page loads while resultList.size() is at least offset minus 1000.
	 * For example, a 5000-row first page plus 1200 rows at offset 5000 gives 6200 ≥ 4000, so a
	 * page at 10000 loads; if it adds nothing, 6200 < 9000 stops the chain.
	 */
	private void loadMoreIfNeeded() {
		if (queryText == null || queryText.equalsIgnoreCase("")) {
			if (offset == 0) {
				if (AppConfig.isEntityBaseApp) {
					loadMoreTask = new LoadMoreSearchTask();
					loadMoreTask.execute();
				}
			} else if ((offset != 0)) {
				if (resultList.size() >= (offset - 1000)) {
					if (AppConfig.isEntityBaseApp) {
						loadMoreTask = new LoadMoreSearchTask();
						loadMoreTask.execute();
					}
				}
			}
		}
	}

	/**
	 * The spinner is refilled from the whole filterNames list each time, so its entries always
	 * match the list indices.
	 */
	private void updateFilterSpinner() {
		if (filterCount > 1) {
			binding.filterLayout.setVisibility(View.VISIBLE);
			ArrayAdapter adapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, filterNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			binding.filterSpinner.setAdapter(adapter);
		} else {
			binding.filterLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * With a query, back clears it and reruns the full search instead of leaving. Without one it
	 * finishes the screen, cancels both tasks and resets offset.
	 */
	@Override
	public void onBackPressed() {
		if (queryText != null && !queryText.equalsIgnoreCase("")) {
			queryText = "";
			binding.searchView.setQuery("", false);
			binding.searchView.setIconified(false);
			binding.searchView.clearFocus();
			try {
				searchTask.cancel(true);
				loadMoreTask.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					offset = 0;
					searchTask = new SearchTask();
					searchTask.execute();
				}
			}, 100);
		} else {
			super.onBackPressed();
			try {
				searchTask.cancel(true);
				loadMoreTask.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.offset = 0;
		}
	}

	/**
	 * Re-enables taps when the user returns, for example from a detail screen that a tap opened.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("Double Click : Global Search : onResume");
		clickInProgress = false;
	}

	/**
	 * Fetches the page at the current offset for the current query and filter, then adds it to the
	 * shown list and calls loadMoreIfNeeded again, so the pages chain.
	 */
	private class LoadMoreSearchTask extends AsyncTask<Void, Void, Void> {
		boolean suggestionMode = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Advanced before the query runs, so the first load-more asks for rows starting at
			// 5000, not 0.
			offset = offset + pageSize;
			binding.loadMoreProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			ReviewDatabase database = new ReviewDatabase(true);
			ArrayList<String> tableArray = database.getLocalItems();

			// newResults is written here on the background thread and read in onPostExecute on the
			// main thread.
			newResults = ReviewDatabase
					.getInstance().searchEntities(
							queryText, selectedFilter, suggestionMode, tableArray,
							pageSize, offset);

			// Drop entries that are already shown in the current results
			if (offset <= 2000) {
				// Removes rows whose names match a shown row; j-- makes the next pass check the
				// item that shifted into slot j.
				for (int i = 0; i < resultList.size(); i++) {
					for (int j = 0; j < newResults.size(); j++) {
						if (((CategoryItem) newResults.get(j)).getName()
								.equals(((CategoryItem) resultList.get(i)).getName())) {
							newResults.remove(j--);
						}
					}
				}
			}
			System.out
					.println("Search LoadDataAsync : entity search list size : Refresh : "
							+ newResults.size());
			System.out
					.println("Search LoadDataAsync : entity search list size Offset : "
							+ offset);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			binding.loadMoreProgress.setVisibility(View.GONE);
			// The page is added only if the query is still empty, since a typed query restarts the
			// search from scratch.
			if (newResults != null && newResults.size() > 0) {
				if (queryText == null || queryText.equalsIgnoreCase("")) {
					resultList.addAll(newResults);
					// resultList is the same list the adapter holds, so this notify call is enough
					// to show the new rows.
					resultAdapter.notifyDataSetChanged();
					System.out
							.println("Search LoadDataAsync : size : post execute"
									+ resultList.size());
				}
			}
			// Called after every page, even an empty one; the size-versus-offset test in
			// loadMoreIfNeeded is what ends the chain.
			loadMoreIfNeeded();
		}
	}

	/**
	 * Builds a new resultList for the query and filter, and adds suggestions when there are few
	 * hits; onPostExecute then rebuilds the adapter and may start paging.
	 */
	private class SearchTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts false for the exact search and becomes true for the suggestion query; each
		 * restart creates a new task, so it never carries over.
		 */
		boolean suggestionMode = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled while the task runs and enabled again at the end of onPostExecute.
			binding.filterSpinner.setEnabled(false);
			offset = 0;
			binding.searchProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... args) {
			ReviewDatabase database = new ReviewDatabase(true);
			ArrayList<String> tableArray = database.getLocalItems();
			resultList = new ArrayList<CategoryItem>();
			offset = 0;

			// Entity-base mode uses the paged searchAll with pageSize rows; the other mode uses
			// searchByFilter, which also gets defaultFilter and has no page size.
			resultList = AppConfig.isEntityBaseApp ? ReviewDatabase
					.getInstance().searchAll(queryText,
							selectedFilter, suggestionMode, tableArray,
							pageSize) : ReviewDatabase
					.getInstance().searchByFilter(queryText,
							selectedFilter, defaultFilter, false, tableArray);

			// Few results: append suggestions below a header item
			if (resultList.size() <= 15) {
				// With 15 or fewer hits, for example 3, the suggestion query runs and rows whose
				// names are already shown are removed. A header row goes in if any suggestions
				// remain. If none remain and there were no hits, a single row with noDataFlag set
				// is shown.
				suggestionMode = true;
				ArrayList suggestionList = new ArrayList();

				suggestionList = AppConfig.isEntityBaseApp ? ReviewDatabase
						.getInstance().searchAll(queryText,
								selectedFilter, suggestionMode, tableArray,
								pageSize) : ReviewDatabase
						.getInstance().searchByFilter(queryText,
								selectedFilter, defaultFilter, suggestionMode,
								tableArray);

				CategoryItem catItem = new CategoryItem();
				catItem.setName(getString(R.string.suggestionString));
				for (int i = 0; i < resultList.size(); i++) {
					for (int j = 0; j < suggestionList.size(); j++) {
						if (((CategoryItem) suggestionList.get(j)).getName()
								.equals(((CategoryItem) resultList.get(i)).getName())) {
							// j-- rechecks the item that shifted into the removed slot.
							suggestionList.remove(j--);
						}
					}
				}
				if ((suggestionList != null)
						&& (suggestionList.size() != 0)) {
					resultList.add(catItem);
				}
				if ((suggestionList == null) || (suggestionList.size() == 0)) {
					resultList.remove(catItem);
					if ((resultList == null) || (resultList.size() == 0)) {
						catItem.setName(getString(R.string.no_data_found));
						catItem.setNoDataFlag(true);
						resultList.add(catItem);
					}
				}

				// Adding an empty list changes nothing, so the hits stand alone when no
				// suggestions remain.
				resultList.addAll(suggestionList);
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			binding.searchProgress.setVisibility(View.GONE);
			// After the suggestion step the list is non-empty whenever there were 15 or fewer
			// hits, so an empty list can only come from the paged or filtered query itself.
			if (resultList != null && resultList.size() > 0) {
				System.out
						.println("Search LoadDataAsync : size : " + resultList.size());
				binding.emptyView.setVisibility(View.GONE);
				binding.recyclerView.setVisibility(View.VISIBLE);
				// Header and no-data rows are told apart by comparing names with the string
				// resources; a tap on them, or a position out of range, clears clickInProgress
				// instead of opening anything.
				AdapterContract.CategoryItemClickListener listener = (view, position) -> {
					try {
						if (!clickInProgress
								&& !(((CategoryItem) resultList.get(position))
								.getName().equals(getString(R.string.suggestionString)))
								&& !(((CategoryItem) resultList.get(position))
								.getName().equals(getString(R.string.no_data_found)))) {
							clickInProgress = true;
							openResult(resultList, position, view);
						} else {
							clickInProgress = false;
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
						clickInProgress = false;
					}
				};
				binding.recyclerView.setHasFixedSize(true);
				binding.recyclerView.setVisibility(View.VISIBLE);
				// The adapter and fast scroller share resultList by reference, which is what later
				// load-more appends rely on.
				resultAdapter = new SearchResultAdapter(GlobalSearchNew.this, resultList, listener);
				binding.fastScroller.setRecyclerView(binding.recyclerView, resultList);
				LinearLayoutManager layout = new LinearLayoutManager(
						GlobalSearchNew.this);
				binding.recyclerView.setLayoutManager(layout);
				binding.recyclerView.setAdapter(resultAdapter);

				// Paging starts here only in entity-base mode; with offset 0 the first call to
				// loadMoreIfNeeded always launches a page, provided the query is empty.
				if (!(pageSize == 0) && AppConfig.isEntityBaseApp) {
					loadMoreIfNeeded();
				}
			}
			// Runs even when no results are shown, so the filter is never left disabled.
			binding.filterSpinner.setEnabled(true);
		}
	}
}
