/*
 * Shows a forum module's account screen as two card views: one with account actions and one with
 * forum links. It also offers a search box in the options menu. onActivityCreated reads the module
 * id and the shared ForumAccountState from the forum repository, hides both cards and starts
 * LoadCardsTask. That task fetches missing forum info and user data off the main thread, then
 * rebuilds both cards from the account state. The cards read the fragment's account, moduleId and
 * appContext directly, and tapping a row dispatches on the row's type string to start the matching
 * forum activity or to sign out.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.data.forum.ForumAccountState;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.star.sports.channels.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Forum module this screen belongs to, read from the ARG_MODULE_ID argument and passed as
     * ARG_MODULE_ID to every activity started from here.
     */
    protected long moduleId;
    /**
     * Account state obtained from the forum repository; both cards read it each time they are
     * built, and the sign-out dialog sets its user to null.
     */
    private ForumAccountState account;
    /**
     * Most recent card load; the refresh item checks its status before starting another one, and
     * sign-out and onActivityResult replace it.
     */
    private LoadCardsTask loadTask;
    /**
     * Looked up in the host activity's view hierarchy, not in this fragment's own view, and kept
     * hidden until a load finishes.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Set in onCreateOptionsMenu; onQueryTextSubmit collapses it after a query is sent.
     */
    protected MenuItem searchItem;
    protected ApplicationContext appContext;
    /**
     * Action view of the search item, configured only when search is shown.
     */
    private SearchView searchView;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so all
     * real setup comes from arguments in onActivityCreated.
     */
    public ForumAccountFragment() {
        this.searchItem = null;
    }

    /**
     * Calling setHasOptionsMenu(true) is what makes the framework call onCreateOptionsMenu and
     * onOptionsItemSelected on this fragment; without it neither refresh nor search would appear.
     */
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // The application context is cast to ApplicationContext to reach theme settings, the forum
        // repository and stored credentials, which every later method uses.
        this.appContext = (ApplicationContext)this.getActivity().getApplicationContext();
    }

    /**
     * Only the exact string DARK selects the dark layout; any other theme value, including
     * lower-case dark, gets the light one. Inflating with a null root means no container layout
     * params are applied at inflation time.
     */
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view;
        if (this.appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_account_dark, null);
        }
        else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }
        return view;
    }

    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here: account must be set before the task starts, because loadData and
        // both cards read it.
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.account = this.appContext.forumRepository.getAccountState(this.moduleId);
        // Both cards start hidden so that nothing half-filled shows before the first load has run
        // and rebuilt them.
        this.accountCard = (CardViewNative)this.getActivity().findViewById(R.id.card_account);
        this.accountCard.setVisibility(View.GONE);
        this.forumCard = (CardViewNative)this.getActivity().findViewById(R.id.card_forum);
        this.forumCard.setVisibility(View.GONE);
        this.loadTask = new LoadCardsTask();
        this.loadTask.execute();
    }

    /**
     * Inflates the browse menu, decides whether search is shown, and then colours the refresh and
     * search icons to contrast with the action bar.
     */
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            final MenuItem item = menu.findItem(R.id.menu_refresh);
            this.searchItem = menu.findItem(R.id.menu_search);
            // Search is hidden when the host is not MainActivity, or when the account is neither
            // searchable nor signed in. For example, a signed-in account on an unsearchable forum
            // inside MainActivity still gets search, while a guest on the same forum does not.
            if ((!this.account.isSearchable() && !this.account.isSignedIn()) || !(this.getActivity() instanceof MainActivity)) {
                this.searchItem.setVisible(false);
            }
            else {
                this.searchItem.setVisible(true);
                this.searchView = (SearchView) this.searchItem.getActionView();
                // Setup failures here are logged on their own, so the icon colouring below still
                // runs.
                try {
                    this.searchView.setIconifiedByDefault(true);
                    this.searchView.setQueryHint(this.getString(R.string.search_hint));
                    // When the search service is not available the view keeps working, only
                    // without the activity's searchable configuration.
                    final SearchManager searchManager = (SearchManager)this.appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        final SearchableInfo searchableInfo = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                        this.searchView.setSearchableInfo(searchableInfo);
                    }
                    // This fragment receives query text and close events, handled by the three
                    // listener methods below.
                    this.searchView.setOnQueryTextListener(this);
                    this.searchView.setOnCloseListener(this);
                }
                catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
            // The icon colour follows the action bar, whether or not search is shown: white icons
            // on a dark bar, black icons otherwise. Color.parseColor throws on a malformed colour
            // string; the outer catch then logs it, and the icons keep the menu's defaults.
            final int contrastColor = ColorUtils.contrastColor(Color.parseColor(this.appContext.settings.theme.ActionBarBgColor));
            if (contrastColor == Color.WHITE) {
                item.setIcon(R.drawable.ic_refresh_white_24dp);
                this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
            }
            else {
                item.setIcon(R.drawable.ic_refresh_black_24dp);
                this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_refresh: {
                // A refresh tap while the previous load is still running is ignored, so a tap
                // cannot stack a second load on top of one in progress.
                if (this.loadTask == null || this.loadTask.status == BaseAsyncTask.TaskStatus.FINISHED) {
                    this.loadTask = new LoadCardsTask();
                    this.loadTask.execute();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload here; any other request code leaves the cards
        // unchanged.
        if(requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    /**
     * Returning false leaves typing to the SearchView's default behaviour; nothing is searched
     * until the query is submitted.
     */
    public final boolean onQueryTextChange(final String s) {
        return false;
    }

    /**
     * Opens the search screen with the module id and the query, then collapses the search box so
     * it is closed when the user comes back. Returning true marks the query as handled, so the
     * SearchView starts no search intent of its own.
     */
    public final boolean onQueryTextSubmit(final String s) {
        final Intent intent = new Intent(this.appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", this.moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", s);
        this.appContext.startActivity(intent);
        this.searchItem.collapseActionView();
        return true;
    }

    /**
     * Returning false lets the SearchView carry out its default close behaviour.
     */
    public final boolean onClose() {
        return false;
    }

    /**
     * Runs on the background thread and fetches only what the account lacks: forum info when
     * forumInfo is null, and the user when user is null. Before loading a user, the credentials
     * stored for this account are copied into the repository if it holds none yet. Any exception
     * is logged and turns the result into false.
     */
    private Boolean loadData() {
        Boolean success = true;
        try {
            if(this.account.forumInfo == null) {
                this.appContext.forumRepository.loadForumInfo(this.moduleId);
            }
            if(this.account.user == null) {
                if(!this.appContext.forumRepository.hasCredentials()) {
                    String username = this.appContext.credentials.getUsername(this.account);
                    String password = this.appContext.credentials.getPassword(this.account);
                    this.appContext.forumRepository.saveCredentials(username, password);
                }
                this.appContext.forumRepository.loadUser(this.moduleId);
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e);
            success = false;
        }
        return success;
    }

    /**
     * Shows the progress bar, runs loadData in the background, and then replaces both cards and
     * fades the progress bar out.
     */
    private final class LoadCardsTask extends BaseAsyncTask
    {
        @Override
        protected final void onPreExecute() {
            try {
                // getView() is null before the view exists or after it is destroyed; the resulting
                // exception is logged and the load continues without showing the spinner.
                final View view = ForumAccountFragment.this.getView();
                ((ProgressBar) view.findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() { return loadData(); }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(final Object o) {
            // Skipped when the fragment is no longer attached, because getString and getActivity,
            // which the cards call, need an attached fragment. When attached, the cards are
            // rebuilt from the current account state whether loadData succeeded or not.
            if (ForumAccountFragment.this.isAdded()) {
                AccountCard newAccountCard = new AccountCard(ForumAccountFragment.this.appContext);
                newAccountCard.w();

                //Set card in the cardView
                if (ForumAccountFragment.this.accountCard.getCard() == null) {
                    ForumAccountFragment.this.accountCard.setCard(newAccountCard);
                } else {
                    ForumAccountFragment.this.accountCard.a(newAccountCard);
                }
                ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);

                // The forum card is rebuilt the same way right after the account card, and both
                // become visible together.
                ForumCard card = new ForumCard(ForumAccountFragment.this.appContext);
                card.w();

                //Set card in the cardView
                if (ForumAccountFragment.this.forumCard.getCard() == null) {
                    ForumAccountFragment.this.forumCard.setCard(card);
                } else {
                    ForumAccountFragment.this.forumCard.a(card);
                }
                ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);

                try {
                    // The spinner fades out, and HideProgressOnEnd sets it to GONE once the fade
                    // ends. A view animation does not change visibility by itself, so without the
                    // listener the bar would be drawn again after the fade.
                    if (ForumAccountFragment.this.getView() != null) {
                        final View view = ForumAccountFragment.this.getView();
                        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
                        final Animation loadAnimation = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
                        loadAnimation.setAnimationListener(new HideProgressOnEnd(progressBar));
                        progressBar.startAnimation(loadAnimation);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }
    }

    /**
     * Animation listener that hides the given progress bar when its animation ends; start and
     * repeat events are ignored.
     */
    final class HideProgressOnEnd implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressOnEnd(final ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public final void onAnimationEnd(final Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }

        public final void onAnimationRepeat(final Animation animation) {
        }

        public final void onAnimationStart(final Animation animation) {
        }
    }

    /**
     * Run after sign-out: asks the repository to load the account for this module and then clears
     * the repository's cached info and user.
     */
    private final class LoadAccountTask extends BaseAsyncTask {
        private boolean loaded;

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground() {
            // The result of loadAccount is kept in loaded, and the two caches are cleared only
            // after it returns, on the background thread.
            this.loaded = ForumAccountFragment.this.appContext.forumRepository.loadAccount(ForumAccountFragment.this.moduleId);
            ForumAccountFragment.this.appContext.forumRepository.cachedInfo = null;
            ForumAccountFragment.this.appContext.forumRepository.cachedUser = null;
            return null;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(final Object o) {
            try {
                ForumAccountFragment.this.isAdded();
            }
            catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Card listing account actions; which rows it holds depends on whether the account is signed
     * in and what it may read.
     */
    public final class AccountCard extends a_2 {
        private List<a_2.c_2> items;

        public AccountCard(final Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            // Create a CardHeader
            AccountCardHeader header = new AccountCardHeader(v);
            // The user's name and avatar URL go into the header only when signed in with a
            // non-empty name. Otherwise the title is the generic account string and iconUrl stays
            // null, which makes the header draw a default avatar.
            if (ForumAccountFragment.this.account.isSignedIn() && !TextUtils.isEmpty(ForumAccountFragment.this.account.user.userName)) {
                header.A = ForumAccountFragment.this.account.user.userName;
                header.iconUrl = ForumAccountFragment.this.account.user.avatarUrl;
            }
            else {
                header.A = ForumAccountFragment.this.getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<a_2.c_2> c() {
            // A new list is built on each call in a fixed order: sign in, sign up, messages,
            // conversations, profile, sign out. A signed-in account with messages but not
            // conversations gets Messages, Profile and Sign out; a guest gets Sign in, plus Sign
            // up when the forum allows it.
            items = new ArrayList<a_2.c_2>();

            if (!ForumAccountFragment.this.account.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.sign_in);
                item.type = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }
            if (!ForumAccountFragment.this.account.isSignedIn()) {
                ForumAccountState state = ForumAccountFragment.this.account;
                // Sign-up shows only when forum info is loaded and signUpEnabled is exactly the
                // string 1. A null forumInfo, as when forum info has not been loaded yet, hides
                // the row.
                if (state.forumInfo != null && state.forumInfo.signUpEnabled != null && state.forumInfo.signUpEnabled.equals("1")) {
                    AccountCardItem item = new AccountCardItem(this);
                    item.label = ForumAccountFragment.this.getString(R.string.sign_up);
                    item.type = "SIGNUP";
                    item.iconRes = R.drawable.ic_person_grey600_18dp;
                    items.add(item);
                }
            }
            if (ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.canReadMessages()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.messages);
                item.type = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }
            if (ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.canReadConversations()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.conversations);
                item.type = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }
            if (ForumAccountFragment.this.account.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.profile);
                item.type = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }
            if(ForumAccountFragment.this.account.isSignedIn()) {
                AccountCardItem item = new AccountCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.sign_out);
                item.type = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        /**
         * Fills a row view from an AccountCardItem's label, value and icon. The icon is tinted
         * blue at alpha 200 of 255, about 78% opaque.
         */
        public final View a(final a_2.c_2 listObject, final View view) {
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            AccountCardItem item = (AccountCardItem) listObject;
            label.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int d() {
            // The row layout follows the same exact DARK test as the fragment's own layout, so
            // rows match the screen's theme.
            if (ForumAccountFragment.this.appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            }
            return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Row of the account card; its type string decides what a tap does, and c() sets a type on
         * every row it adds.
         */
        public final class AccountCardItem extends a_2.a_3 {
            public int iconRes;
            public String type;
            public String value;
            public String label;

            public AccountCardItem(final b_2 card) {
                super(card);
                a(new a_2.d_2() {
                    @Override
                    public void a(a_2.c_2 listObject) {
                        // Dispatches on type with equals, so a row reaching this handler without a
                        // type would throw before any branch runs.
                        final AccountCardItem cardItem = (AccountCardItem)listObject;
                        if (cardItem.type.equals("MESSAGE")) {
                            final Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.appContext.startActivity(intent);
                        }
                        else {
                            if (cardItem.type.equals("CONVERSATION")) {
                                final Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumConversationActivity.class);
                                intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                ForumAccountFragment.this.appContext.startActivity(intent);
                            }
                            else {
                                if (cardItem.type.equals("SETTINGS")) {
                                    final Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSettingsActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                    ForumAccountFragment.this.appContext.startActivity(intent);
                                }
                                else if (cardItem.type.equals("PEOPLE")) {
                                    final Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                    ForumAccountFragment.this.appContext.startActivity(intent);
                                }
                                else if (cardItem.type.equals("PROFILE")) {
                                    // The signed-in check is repeated at tap time because the
                                    // account can change after the card was built, and the extras
                                    // read account.user.
                                    if (ForumAccountFragment.this.account.isSignedIn()) {
                                        final Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumProfileActivity.class);
                                        intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                        intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.account.user.userName);
                                        intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.account.user.userId);
                                        ForumAccountFragment.this.appContext.startActivity(intent);
                                    }
                                }
                                else if (cardItem.type.equals("SIGNIN")) {
                                    // Sign-in and sign-up start from the host activity for a
                                    // result, with request codes 3 and 7, so the result is
                                    // delivered to the activity's onActivityResult.
                                    final Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSignInActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                    ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
                                }
                                else if (cardItem.type.equals("SIGNUP")) {
                                    final Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSignUpActivity.class);
                                    intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                    ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
                                }
                                else if (cardItem.type.equals("SIGNOUT")) {
                                    // Sign-out asks for confirmation first; the No button has no
                                    // listener and just closes the dialog.
                                    new AlertDialog.Builder(ForumAccountFragment.this.getActivity())
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt))
                                            .setPositiveButton(ForumAccountFragment.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The user is cleared and the stored username and
                                                    // password are set to null before any reload starts,
                                                    // so the next loadData sees user as null and reads
                                                    // back whatever the credentials now hold for this
                                                    // account.
                                                    ForumAccountFragment.this.account.user = null;
                                                    ForumAccountFragment.this.appContext.credentials.setUsername(account, null);
                                                    ForumAccountFragment.this.appContext.credentials.setPassword(account, null);
                                                    // LoadAccountTask reloads account data and clears
                                                    // the repository caches in the background.
                                                    new LoadAccountTask().execute();
                                                    // MainActivity reloads the cards through its own
                                                    // onSignedOut; any other host leaves that to the
                                                    // fragment.
                                                    if (getActivity() instanceof MainActivity) {
                                                        ((MainActivity)getActivity()).onSignedOut();
                                                    }
                                                    else {
                                                        ForumAccountFragment.this.loadTask = new LoadCardsTask();
                                                        ForumAccountFragment.this.loadTask.execute();
                                                    }
                                                }

                                            })
                                            .setNegativeButton(ForumAccountFragment.this.getString(R.string.no), null)
                                            .show();
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * Header of the account card: shows iconUrl as the avatar, or a bundled default avatar
         * matching the theme when iconUrl is empty.
         */
        public final class AccountCardHeader extends i {
            public String iconUrl;

            public AccountCardHeader(final Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(final View view) {
                if (view != null) {
                    // Either view may be missing from the header layout; each missing view is
                    // simply skipped.
                    SimpleDraweeView headerIco = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (headerIco != null) {
                        try {
                            // An empty or null iconUrl picks a local default avatar image, dark or
                            // light to match the theme. Otherwise the URL is parsed and loaded. A
                            // failure while setting the controller is logged and leaves the icon
                            // as it was.
                            if (TextUtils.isEmpty(this.iconUrl)) {
                                if(ForumAccountFragment.this.appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                                    headerIco.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark)
                                                    .a()).a(false)
                                            .a(headerIco.getController()).c());
                                }
                                else {
                                    headerIco.setController(com.facebook.drawee.a.a.a_2.a.b()
                                            .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light)
                                                    .a()).a(false)
                                            .a(headerIco.getController()).c());
                                }
                            } else {
                                headerIco.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(this.iconUrl)).a()).a(false)
                                        .a(headerIco.getController()).c());

                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (headerTitle != null) {
                        // A holds the text chosen by the card's a method; its colour comes from
                        // the theme's title colour resource.
                        headerTitle.setText(this.A);
                        if (ForumAccountFragment.this.appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                            headerTitle.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                        else {
                            headerTitle.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }

            }
        }
    }


    /**
     * Card of forum-wide links: People when the forum and account allow it, and Statistics in
     * every case.
     */
    public final class ForumCard extends a_2 {
        private List<a_2.c_2> items;

        public ForumCard(final Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            // Create a CardHeader
            ForumCardHeader header = new ForumCardHeader(v);
            // No iconUrl is set here, so ForumCardHeader hides the icon view for this card.
            header.A = ForumAccountFragment.this.getString(R.string.forum);

            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<a_2.c_2> c() {
            items = new ArrayList<a_2.c_2>();

            // People is listed when forum info is loaded, it is not restricted, and guests may see it or the user is signed in
            ForumAccountState state = ForumAccountFragment.this.account;
            // Example: a guest on a forum whose guestPeopleEnabled is 0 gets Statistics only;
            // after sign-in the same forum also lists People, unless the account is
            // people-restricted.
            if (state.forumInfo != null && !state.isPeopleRestricted()
                    && ((state.forumInfo.guestPeopleEnabled != null && state.forumInfo.guestPeopleEnabled.equals("1")) || state.isSignedIn())) {
                ForumCardItem item = new ForumCardItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.people);
                item.type = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            // Statistics is added on every call, so this card's list always has at least one row.
            ForumCardItem item = new ForumCardItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.statistics);
            item.type = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        /**
         * Same row binding as the account card, with the same blue tint on the icon.
         */
        public final View a(final a_2.c_2 listObject, final View view) {
            TextView label = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            ForumCardItem item = (ForumCardItem) listObject;
            label.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        /**
         * The row layout follows the same exact DARK test as the account card.
         */
        @Override
        public final int d() {
            if (ForumAccountFragment.this.appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            }
            return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Row of the forum card; only its type decides what a tap opens.
         */
        public final class ForumCardItem extends a_2.a_3 {
            public int iconRes;
            public String type;
            public String value;
            public String label;

            public ForumCardItem(final b_2 card) {
                super(card);
                a(new a_2.d_2() {
                    @Override
                    public void a(a_2.c_2 listObject) {
                        // Only STATISTICS and PEOPLE react to a tap; any other type does nothing.
                        final ForumCardItem cardItem = (ForumCardItem)listObject;
                        if(cardItem.type.equals("STATISTICS")) {
                            final Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.appContext.startActivity(intent);
                        }
                        else if(cardItem.type.equals("PEOPLE")) {
                            final Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Unlike AccountCardHeader it has no default avatar: an empty iconUrl hides the icon view
         * entirely, and a URL is loaded with any failure logged.
         */
        public final class ForumCardHeader extends i {
            public String iconUrl;

            public ForumCardHeader(final Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(final View view) {
                if (view != null) {
                    SimpleDraweeView headerIco = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (headerIco != null) {
                        if (TextUtils.isEmpty(this.iconUrl)) {
                            headerIco.setVisibility(View.GONE);
                        } else {
                            try {
                                headerIco.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(this.iconUrl)).a()).a(false)
                                        .a(headerIco.getController()).c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    // The title gets A and the same theme-based colour as the account card's
                    // header.
                    TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (headerTitle != null) {
                        headerTitle.setText(this.A);
                        if (ForumAccountFragment.this.appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
                            headerTitle.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                        else {
                            headerTitle.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }

            }
        }
    }
}
