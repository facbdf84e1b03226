/*
 * Shows a forum module's statistics in a card, using dark or light layouts chosen from the app
 * theme. Once the activity exists, the fragment reads the module id from its arguments, looks up
 * the account state and starts a background load. That load opens a forum session if needed and
 * then fetches the statistics through the shared repository. Each non-null counter becomes a
 * label/value item feeding a list card whose rows are bound by the card class, while an empty or
 * failed result shows the empty view instead. The refresh menu item and an activity result with
 * request code 111 both start another load; a progress bar is shown before each load and faded out
 * afterwards.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.data.StatisticsItem;
import com.wellaren.data.forum.ForumAccountState;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.repository.ForumRepository.TaskResult;
import com.wellaren.task.BaseAsyncTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.star.sports.channels.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

    /**
     * Application object, cast in onCreate; every later callback and inner class reads settings
     * and the repository through it, so onCreate must run first.
     */
    protected ApplicationContext context;
    /**
     * Read from the fragment arguments in onActivityCreated and passed to every repository call.
     */
    protected long moduleId;

    /**
     * Its session is checked before each load to decide whether a session must be opened first.
     */
    private ForumAccountState account;
    /**
     * The most recently started load; the refresh item reads its status so a second load is not
     * started while one is running.
     */
    private StatisticsLoadTask statisticsTask;
    private CardViewNative statisticsCard;
    private TextView emptyView;

    public ForumStatisticsFragment() {
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
	    // The cast throws ClassCastException unless the application class is an
	    // ApplicationContext.
	    context = (ApplicationContext) getActivity().getApplicationContext();
	}

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // Only an exact, case-sensitive "DARK" picks the dark layout; any other value gets the
        // light one.
        if (context.settings.theme.PrimaryBgColor.equals("DARK"))
	    	return inflater.inflate(R.layout.forum_statistics_dark, null);
	    else
	        return inflater.inflate(R.layout.forum_statistics_light, null);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be present; a missing key yields 0 from Bundle.getLong.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = context.forumRepository.getAccountState(moduleId);

        // Views are found through the activity, so the fragment's view must already be attached;
        // both start hidden until the first result decides which one shows.
        statisticsCard = (CardViewNative)getActivity().findViewById(R.id.card_statistics_stats);

        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        statisticsTask = new StatisticsLoadTask();
        statisticsTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem menuItem =  menu.findItem(R.id.menu_refresh);
            // Color.parseColor throws on an unparseable string; the catch below logs it and the
            // icon stays as the menu resource defines it. A white contrast colour picks the white
            // icon, and anything else picks the black one.
            int contrastColor = ColorUtils.contrastColor(Color.parseColor(context.settings.theme.ActionBarBgColor));
            if(contrastColor == Color.WHITE) {
            	menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
            	menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
        	ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
	        case R.id.menu_refresh:
	        	// A new load starts only if none was ever started or the last one has finished, so
	        	// taps during a running load are ignored.
	        	if(statisticsTask == null || statisticsTask.status == BaseAsyncTask.TaskStatus.FINISHED) {
		        	statisticsTask = new StatisticsLoadTask();
		        	statisticsTask.execute();
	        	}
	            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode,
            final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Unlike the refresh item, this restarts the load without checking whether one is still
        // running.
        if (requestCode == 111) {
            statisticsTask = new StatisticsLoadTask();
            statisticsTask.execute();
        }
    }

    private final class StatisticsLoadTask extends BaseAsyncTask {

		public StatisticsLoadTask() {
		}

		@Override
		protected Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(final Object result) {
            // A failed load returns null, which falls to the failure branch below.
            final TaskResult<ForumStatistics> taskResult = (TaskResult<ForumStatistics>) result;
            // getString needs an attached fragment; if it was detached while loading, nothing is
            // updated and the spinner is left as is.
            if(!isAdded()) {
            	return;
            }
            if (taskResult != null && taskResult.success && taskResult.data != null) {
            	// Uses the default locale's pattern, so 12345 becomes "12,345" in an English
            	// locale.
            	DecimalFormat df = new DecimalFormat();
            	List<StatisticsItem> dataList = new ArrayList<StatisticsItem>();
                // Every counter is optional; the order of these checks fixes the row order:
                // threads, posts, members, active members, online, guests.
                if (taskResult.data.totalThreads != null) {
                	StatisticsItem item = new StatisticsItem();
                	item.label = getString(R.string.total_threads);
                	item.value = df.format(taskResult.data.totalThreads);
                	dataList.add(item);
                }
                if (taskResult.data.totalPosts != null) {
                	StatisticsItem item = new StatisticsItem();
                	item.label = getString(R.string.total_posts);
                	item.value = df.format(taskResult.data.totalPosts);
                	dataList.add(item);
                }
                if (taskResult.data.totalMembers != null) {
                	StatisticsItem item = new StatisticsItem();
                	item.label = getString(R.string.total_members);
                	item.value = df.format(taskResult.data.totalMembers);
                	dataList.add(item);
                }
                if (taskResult.data.activeMembers != null) {
                	StatisticsItem item = new StatisticsItem();
                	item.label = getString(R.string.active_members);
                	item.value = df.format(taskResult.data.activeMembers);
                	dataList.add(item);
                }
                if (taskResult.data.totalOnline != null) {
                	StatisticsItem item = new StatisticsItem();
                	item.label = getString(R.string.total_online);
                	item.value = df.format(taskResult.data.totalOnline);
                	dataList.add(item);
                }
                if (taskResult.data.guestOnline != null) {
                	StatisticsItem item = new StatisticsItem();
                	item.label = getString(R.string.guest_online);
                	item.value = df.format(taskResult.data.guestOnline);
                	dataList.add(item);
                }
                if(dataList.size() > 0) {
    	            StatisticsListCard card = new StatisticsListCard(context);
    	    		card.statistics = dataList;
    	            card.w();
                    // The setCard branch is taken only while the view holds no card, which is the
                    // first load that yields at least one item.
                    if (statisticsCard.getCard() == null) {
                        statisticsCard.setCard(card);
                    } else {
                        statisticsCard.a(card);
                    }
                    statisticsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // A failure hides the card even if an earlier load showed it; a toast appears only
                // for a non-empty message.
                statisticsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (taskResult != null && taskResult.message != null
                        && taskResult.message.length() > 0) {
                    Toast.makeText(getActivity(), taskResult.message, Toast.LENGTH_LONG)
                            .show();
                }
            }

            // Hide spinner with fade animation
            try {
                // getView is null once the fragment's view is destroyed, and then the fade is
                // skipped.
                if (ForumStatisticsFragment.this.getView() != null) {
                    final ProgressBar progressBar = (ProgressBar) ForumStatisticsFragment.this.getView()
                            .findViewById(R.id.progress);
                    final Animation fadeOutAnimation = AnimationUtils
                            .loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The listener sets the bar to GONE when the fade ends, so it stays hidden
                    // afterwards.
                    fadeOutAnimation.setAnimationListener(new FadeOutListener(progressBar));
                    progressBar.startAnimation(fadeOutAnimation);
                }
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
		}

		@Override
		protected void onPreExecute() {
            try {
                // If the view is gone, getView throws NullPointerException; it is logged and the
                // load still runs.
                final ProgressBar progressBar = (ProgressBar) ForumStatisticsFragment.this
                        .getView().findViewById(
                                R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
		}

	    private TaskResult<ForumStatistics> loadStatistics() {
	        TaskResult<ForumStatistics> result = null;
	        // Any exception from opening the session or fetching is logged and null is returned,
	        // which shows the empty view with no toast.
	        try {
	        	// Open the forum session first if the module has none yet
	        	if(account.session == null) {
	        		context.forumRepository.openSession(moduleId);
	        	}
	            result = context.forumRepository.getStatistics(moduleId);
	        } catch (Exception e) {
	        	ErrorLogger.log(e);
	        }
	        return result;
	    }
    }

    /**
     * Keeps a reference to the bar so it is hidden when the fade finishes rather than when it
     * starts.
     */
    final class FadeOutListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

	/**
	 * The list card's c() fills label, value and iconRes, and its a(listObject, view) reads them
	 * back for display.
	 */
	public final class StatisticsRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

		public String label;
		public String value;
		public int iconRes;

		public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 card) {
			super(card);

			// Show the full value when a row is clicked
			a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
				@Override
				public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject) {
					// The cast holds because c() only adds StatisticsRow objects; the toast shows
					// the full value that the row view may truncate.
					final StatisticsRow row = (StatisticsRow)listObject;
					Toast.makeText(context, row.value, Toast.LENGTH_LONG).show();
				}
			});

		}

	}

	/*
	 * Card listing the forum statistics entries.
	 */
	public final class StatisticsListCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

		/**
		 * Replaced with a new list on each c() call.
		 */
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cardItems;
		/**
		 * Assigned in onPostExecute before the card is used; c() iterates it, so a null list would
		 * throw.
		 */
		List<StatisticsItem> statistics;
		
		public StatisticsListCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			StatisticsCardHeader header = new StatisticsCardHeader(v);
			header.A = getString(R.string.statistics);
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		/**
		 * Builds one row per statistics entry.
		 */
		@Override
		protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {

			// A fresh list each call keeps rebuilds from duplicating rows; three non-null counters
			// give three rows, all with the same list icon.
			cardItems = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			for (StatisticsItem statistic : statistics) {
				StatisticsRow row = new StatisticsRow(this);
				row.label = statistic.label;
				row.value = statistic.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				cardItems.add(row);
			}

			return cardItems;
		}

		public final class StatisticsCardHeader extends it.gmariotti.cardslib.library.a.i {

			public String imageUrl;

			public StatisticsCardHeader(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (iconView != null) {
						// A null or empty URL hides the icon; if parsing or building the
						// controller throws, the error is logged and the icon keeps whatever it
						// showed.
						if (TextUtils.isEmpty(imageUrl)) {
							iconView.setVisibility(View.GONE);
						} else {
							try {
								Uri imageUri = Uri.parse(imageUrl);
								iconView.setController(com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(imageUri).a())
										.a(false)
										.a(iconView.getController())
										.c());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
					if (titleView != null) {
						titleView.setText(A);
						// Same theme test as the layout choice, so the title colour matches the
						// row layouts.
						if (context.settings.theme.PrimaryBgColor.equals("DARK"))
							titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						else
							titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));

					}
				}
			}
		}

		@Override
		public int d() {
			// Row layout follows the same exact "DARK" test as onCreateView.
			if (context.settings.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_statistics_cardwithlist_item_dark;
			else
				return R.layout.forum_statistics_cardwithlist_item_light;
		}

		@Override
		public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject, View view) {

	    	TextView label = (TextView) view.findViewById(R.id.row_label);
	        TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			// Safe cast because every list object comes from c() as a StatisticsRow.
			final StatisticsRow statItem=(StatisticsRow)listObject;

	        label.setText(statItem.label);
	        // Values longer than 20 characters show their first 19 plus "...": a 25-character
	        // value shows 19 characters and the dots, and a 20-character value is shown whole.
	        // Clicking the row shows the full value.
	        if(statItem.value.length() > 20) {
	        	value.setText(statItem.value.substring(0, 19) + "...");
	        } else {
	        	value.setText(statItem.value);
	        }
			icon.setImageResource(statItem.iconRes);
			// The same fixed tint is applied to every row icon regardless of theme.
			icon.setColorFilter(Color.argb(200,60,178,239));

	        return view;
		}

	}
}
