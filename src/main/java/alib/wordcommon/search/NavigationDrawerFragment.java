/*
 * Runs a search drawer with three parts: autocomplete while typing, a paged full search, and a
 * list of recent queries read from search history. Typing goes through afterTextChanged to a
 * delayed requestAutoComplete, whose hits fill the list inside search_auto_layout. The search key,
 * the search button, history rows, recent rows and the scroll listener all call search(), which
 * stores history and fills the result list page by page. Both requests send the package name, the
 * selected menu as type, and the query, then decode the body with ContentDecoder before parsing
 * JSON. The loading and searchEnabled flags keep autocomplete from starting during a full search
 * or overwriting its results.
 */
package alib.wordcommon.search;

import alib.wordcommon.R;
import alib.wordcommon.codec.ContentDecoder;
import alib.wordcommon.db.SearchHistoryManager;
import alib.wordcommon.layout.SearchFooterView;
import alib.wordcommon.theme.ThemeManager;
import alib.wordcommon.models.ProductData;
import alib.wordcommon.search.adapter.AutoCompleteAdapter;
import alib.wordcommon.search.adapter.RecentSearchAdapter;
import alib.wordcommon.search.adapter.SearchHistoryAdapter;
import alib.wordcommon.search.widget.AutoCompleteView;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.ngcommon.base.TextHighlighter;
import com.ngcommon.base.ViewUtils;

import lib.core.util.Logger;
import lib.core.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationDrawerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, TextWatcher {

    public LinearLayout searchIconButton;
    public ImageView searchIcon;
    public AutoCompleteView searchInput;
    /**
     * Set by the host. Every use checks it for null, so without it closing, the count text and the
     * no-contents message are skipped, and result rows get a null target class.
     */
    public SearchCallback callback;
    RelativeLayout menu2Layout;
    TextView menu1Text, menu2Text;
    SearchHistoryManager historyManager;
    private View rootView;
    private SearchHistoryAdapter historyAdapter;
    private RecentSearchAdapter recentAdapter;
    private AutoCompleteAdapter autoCompleteAdapter;
    private RelativeLayout menu1Layout;
    private ImageView searchIconClose;
    /**
     * loading is true while a full search request is in flight. searchEnabled is false from the
     * start of a full search until its response or error arrives, and while it is false, typing
     * schedules no autocomplete.
     */
    private boolean loading = false, searchEnabled;
    /**
     * Binds to the looper of the thread that constructs the fragment, so delayed autocomplete
     * runnables run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The last autocomplete runnable posted, kept so a newer keystroke or a full search can cancel
     * it before it runs.
     */
    private Runnable pendingSearch = null;
    /**
     * Last query passed to search(), used to highlight the no-contents message.
     */
    private String query = "";
    /**
     * Page of the latest full search. It is 1 for a new query and is raised by the scroll
     * listener.
     */
    private int pageNumber;
    /**
     * Total hit count from the last full search response. Zero turns off paging, and resetPage()
     * sets it to zero.
     */
    private int totalCount;

    public NavigationDrawerFragment() {
        super();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        rootView = view;
        // Created before the adapters and the loader, because recentAdapter and onCreateLoader
        // both use it.
        historyManager = new SearchHistoryManager(getActivity());
        searchInput = (AutoCompleteView)view.findViewById(R.id.search_text);

        searchInput.addTextChangedListener(this);
        // The IME search action starts a fresh search at page 1 with the trimmed text and records
        // it in history. Other actions return false, so their default handling still runs.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (autoCompleteAdapter != null)
                        autoCompleteAdapter.clear();

                    search(searchInput.getText().toString().trim(), true, 1);
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        historyAdapter = new SearchHistoryAdapter(getActivity(), R.layout.activity_search_history_row, getFragmentManager());
        // Assigned on the adapter class rather than an instance, so history rows run this
        // fragment's search() and read the current trimmed input through it.
        SearchHistoryAdapter.callback = new SearchHistoryAdapter.HistoryCallback() {
            @Override
            public void search(String query, boolean addToHistory, int pageNumber) {
                NavigationDrawerFragment.this.search(query, addToHistory, pageNumber);
            }

            @Override
            public String getQuery() {
                return searchInput.getText().toString().trim();
            }
        };
        ListView searchHistoryListView = (ListView)view.findViewById(R.id.search_auto_listview);
        searchHistoryListView.setAdapter(historyAdapter);

        searchIconButton = (LinearLayout)view.findViewById(R.id.button_search_icon);

        searchIcon = (ImageView)view.findViewById(R.id.search_icon);
        searchIconClose = (ImageView)view.findViewById(R.id.drawer_close_button);

        RelativeLayout clearHistoryLayout = (RelativeLayout)view.findViewById(R.id.search_whole_delete_layout);

        ListView resultListView = (ListView)view.findViewById(R.id.search_result_listview);
        autoCompleteAdapter = new AutoCompleteAdapter(getActivity(), R.layout.activity_search_auto_complete_row);
        // Rows ask for the target class only when they need it, so a callback assigned after the
        // view is created is still used.
        autoCompleteAdapter.targetProvider = new AutoCompleteAdapter.TargetProvider() {
            @Override
            public Class getTargetClass() {
                return callback != null ? callback.getTargetClass() : null;
            }
        };

        // Recent rows can run a search, replace the input text (which fires afterTextChanged and
        // so schedules autocomplete), and read the live text.
        RecentSearchAdapter.callback = new RecentSearchAdapter.RecentCallback() {
            @Override
            public void search(String query, boolean addToHistory, int pageNumber) {
                NavigationDrawerFragment.this.search(query, addToHistory, pageNumber);
            }

            @Override
            public void setQuery(String query) {
                searchInput.setText(query);
            }

            @Override
            public Spannable getText() {
                return searchInput.getText();
            }
        };
        recentAdapter = new RecentSearchAdapter(getActivity(), null, 0, historyManager);

        // Loader id 1 on the activity's loader manager. onCreateLoader, onLoadFinished and
        // onLoaderReset below feed the history cursor into recentAdapter.
        getActivity().getSupportLoaderManager().initLoader(1, null, this);

        menu1Layout = (RelativeLayout)view.findViewById(R.id.menu1);
        menu2Layout = (RelativeLayout)view.findViewById(R.id.menu2);

        menu1Text = (TextView)view.findViewById(R.id.menu1_text);
        menu2Text = (TextView)view.findViewById(R.id.menu2_text);


        resultListView.setAdapter(autoCompleteAdapter);
        resultListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        resultListView.setOnScrollListener(new ListView.OnScrollListener() {
            // The first visible row that last started a page load, so repeated scroll callbacks at
            // the same position don't request the same page again.
            private int lastFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached and more results exist
                if (firstVisibleItem >= totalItemCount - visibleItemCount &&
                        totalCount != 0 && totalItemCount < totalCount && !loading && (firstVisibleItem != lastFirstVisibleItem || pageNumber == 1)) {
                    // Example: 20 rows are loaded, 10 are visible, firstVisibleItem is 10,
                    // totalCount is 45, and no request is running. Then 10 >= 20 - 10 holds and 20
                    // < 45, so pageNumber goes from 1 to 2. Once all 45 rows are loaded, the
                    // row-count check fails and paging stops.
                    lastFirstVisibleItem = firstVisibleItem;

                    ++pageNumber;
                    // Paged requests pass true, so the query is added to history again for each
                    // page.
                    search(searchInput.getText().toString().trim(), true, pageNumber);
                }
            }
        });

        ListView recentListView = (ListView)view.findViewById(R.id.search_recent_listview);

        SearchFooterView footerView = new SearchFooterView(getActivity());
        footerView.init(getActivity());
        // The footer is added before setAdapter, the order older ListView implementations
        // required.
        recentListView.addFooterView(footerView);
        recentListView.setAdapter(recentAdapter);


        // Same as the IME action: clears old results and searches from page 1. The keyboard is
        // hidden later, when the response finishes.
        searchIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoCompleteAdapter != null)
                    autoCompleteAdapter.clear();

                search(searchInput.getText().toString().trim(), true, 1);
            }
        });

        searchIconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.onDrawerClose();
            }
        });

        clearHistoryLayout.setOnClickListener(v -> historyManager.clearHistory());


        // Autocomplete is allowed only from here, once the views it touches have been looked up.
        searchEnabled = true;

        ViewUtils.setFont(getActivity(), menu1Text, "font/Quicksand-Bold.ttf");
        ViewUtils.setFont(getActivity(), menu2Text, "font/Quicksand-Bold.ttf");

        ViewUtils.setTextColors(menu1Text, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK);
        ViewUtils.setTextColors(menu2Text, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK);

        // menu1 and menu2 act as two tabs whose selection sets the type sent with every request.
        // resetSearch selects menu1.
        menu1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });
        menu2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetSearch selects menu1 first, so menu2 has to be selected after it.
                resetSearch();
                menu1Layout.setSelected(false);
                menu2Layout.setSelected(true);
            }
        });

        return view;
    }

    /**
     * Each visibility helper looks up its layout from rootView on every call, so they work only
     * after onCreateView.
     */
    private void setResultVisible(boolean visible) {
        RelativeLayout resultLayout = (RelativeLayout)rootView.findViewById(R.id.search_result_layout);
        resultLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setHistoryVisible(boolean visible) {
        LinearLayout historyLayout = (LinearLayout)rootView.findViewById(R.id.search_history_layout);
        historyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setAutoLayoutVisible(boolean visible) {
        LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.search_auto_layout);
        linearLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setNoContentsVisible(boolean visible) {
        LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.search_nocontents_layout);
        linearLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the text from the host's formatNoContents and highlights the stored query inside it.
     * Without a callback, the view is left unchanged.
     */
    private void showNoContentsMessage(String query) {
        if (callback != null) {
            TextView textView = (TextView)rootView.findViewById(R.id.search_nocontents_text);
            textView.setText(TextHighlighter.highlight(callback.formatNoContents(query), new String[] { this.query }, textView.getCurrentTextColor(), Color.parseColor("#4a90e2"), false));
        }
    }

    /**
     * Setting empty text fires afterTextChanged, but requestAutoComplete sends nothing for blank
     * input. So this only restores the history view and the menu1 selection.
     */
    public void resetSearch() {
        searchInput.setText("");
        setAutoLayoutVisible(false);
        setResultVisible(false);
        setHistoryVisible(true);

        menu1Layout.setSelected(true);
        menu2Layout.setSelected(false);
    }

    /**
     * If there is no activity or no focused view, the exception is logged rather than thrown.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e) {
            Logger.log("Exception => " + e.getLocalizedMessage());
        }
    }

    /**
     * Runs a full search for one page. recent controls whether the query is stored in history.
     * Empty input only shows the hint toast. The result list is cleared only for page 1, and
     * autocomplete is cancelled and blocked until the response or error.
     */
    public void search(final String query, boolean recent, int pageNumber) {
        if (query.length() == 0) {
            ToastUtil.show(getActivity(), R.string.search_text_input_hint);
        } else {
            loading = true;

            if (recent) {
                historyManager.addHistory(query);
            }

            // A first page starts a new result list; later pages are added under it.
            if (pageNumber == 1) {
                autoCompleteAdapter.clear();
            }
            this.pageNumber = pageNumber;
            this.query = query;
            // Stops afterTextChanged from scheduling autocomplete until this request ends, and the
            // next lines cancel any runnable already waiting.
            searchEnabled = false;
            if (pendingSearch != null)
                handler.removeCallbacks(pendingSearch);
            setAutoLayoutVisible(false);

            // Type 2 when the second menu is selected, otherwise 1. Autocomplete uses the same
            // rule, so both requests ask for the same kind of item.
            int itemType = menu2Layout.isSelected() ? 2 : 1;

            // The query is URL-encoded, and p carries the page number.
            AndroidNetworking.get(getString(R.string.search_server_url) + "search/1.php?package=" + ThemeManager.getPackageName() + "&type=" + itemType + "&q=" + Uri.encode(query) + "&p=" + pageNumber)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            searchEnabled = true;

                            ContentDecoder decoder = new ContentDecoder();

                            try {
                                // The trimmed body is decoded to bytes before JSON parsing. A
                                // decode or parse failure goes to the catch below.
                                JSONObject json = new JSONObject(new String(decoder.decode(response.trim())));
                                setResultVisible(true);
                                if (json != null) {
                                    // getJSONArray throws when data is missing, which also leads
                                    // to the no-contents path.
                                    JSONArray array = json.getJSONArray("data");

                                    setHistoryVisible(false);
                                    setResultVisible(true);
                                    // count is the total across all pages, 0 if absent, and the
                                    // scroll listener compares it with the loaded row count.
                                    totalCount = json.optInt("count", 0);

                                    setNoContentsVisible(false);

                                    TextView textView = (TextView)rootView.findViewById(R.id.search_result_total_text);
                                    if (callback != null) {
                                        textView.setText(callback.formatCount(json.optInt("count", 0)));
                                    }

                                    for (int i = 0; i < array.length(); ++i) {
                                        JSONObject jsonObject = array.getJSONObject(i);

                                        // Rows are appended, so later pages extend the list that
                                        // was cleared at page 1. Missing fields become 0 or empty
                                        // strings.
                                        autoCompleteAdapter.add(new ProductData(
                                                jsonObject.optInt("item_id"),
                                                jsonObject.optString("category"),
                                                jsonObject.optInt("item_type"),
                                                jsonObject.optString("example"), jsonObject.optString("textview_mean"), jsonObject.optString("word")));
                                    }
                                } else {
                                    setNoContentsVisible(true);
                                    setHistoryVisible(false);
                                    setResultVisible(false);
                                    showNoContentsMessage(NavigationDrawerFragment.this.query);
                                }
                            }
                            catch (Exception e) {
                                // On failure, the result layout stays visible with the no-contents
                                // message shown as well.
                                Logger.log("response : " + e.getLocalizedMessage());

                                setHistoryVisible(false);
                                setResultVisible(true);
                                setNoContentsVisible(true);
                                showNoContentsMessage(NavigationDrawerFragment.this.query);
                            } finally {
                                // Runs for every response outcome, so the scroll listener and
                                // autocomplete responses are unblocked.
                                loading = false;
                                hideKeyboard();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Logger.log("error==>" + anError.getLocalizedMessage());
                            // Clears both flags so the user can retry and typing schedules
                            // autocomplete again. totalCount and the loaded rows stay as they
                            // were.
                            loading = false;
                            searchEnabled = true;
                            ToastUtil.show(getActivity(), getString(R.string.send_report_error));
                        }
                    });
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Debounce autocomplete requests while the user is typing
        if (searchEnabled) {
            if (pendingSearch != null)
                handler.removeCallbacks(pendingSearch);

            // Example: three letters typed within 200 ms cancel the first two posts, so one
            // request is sent, 200 ms after the last letter.
            pendingSearch = this::requestAutoComplete;
            handler.postDelayed(pendingSearch, 200);
        }
    }

    private void requestAutoComplete() {
        // Blank input sends nothing. This request carries no page number and encodes the untrimmed
        // text.
        if (searchInput.getText().toString().trim().length() > 0) {
            int itemType = menu2Layout.isSelected() ? 2 : 1;

            AndroidNetworking.get(getString(R.string.search_server_url) + "search/1.php?package=" + ThemeManager.getPackageName() + "&type=" + itemType + "&q=" + Uri.encode(searchInput.getText().toString()))
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            // A full search in flight takes priority over this reply, so an
                            // autocomplete answer that arrives during it is dropped.
                            if (loading)
                                return;
                            ContentDecoder decoder = new ContentDecoder();
                            String trimmed = response.trim();
                            searchEnabled = true;

                            try {
                                JSONObject json = new JSONObject(new String(decoder.decode(trimmed)));
                                setHistoryVisible(false);
                                setResultVisible(false);

                                JSONArray array = json.getJSONArray("data");
                                // Autocomplete hits replace the rows of historyAdapter, which
                                // backs the list inside search_auto_layout. An empty array hides
                                // that layout.
                                historyAdapter.clear();
                                if (array.length() > 0) {
                                    setAutoLayoutVisible(true);
                                } else {
                                    setAutoLayoutVisible(false);
                                }

                                for (int i = 0; i < array.length(); ++i) {
                                    JSONObject jsonObject = array.getJSONObject(i);

                                    historyAdapter.add(new ProductData(
                                            jsonObject.optInt("item_id"),
                                            jsonObject.optString("category"),
                                            jsonObject.optInt("item_type"),
                                            jsonObject.optString("example"), jsonObject.optString("textview_mean"), jsonObject.optString("word")));
                                }
                            }
                            catch (Exception e) {
                                // Malformed autocomplete responses are ignored
                                return;
                            } finally {
                                loading = false;
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Only a toast is shown; loading and searchEnabled are left as they
                            // are.
                            ToastUtil.show(getActivity(), getString(R.string.send_report_error));
                        }
                    });
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hands each new history cursor to the recent list.
        recentAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the cursor when the loader resets, so the adapter stops reading it.
        recentAdapter.swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return historyManager.createLoader();
    }

    /**
     * With totalCount at zero, the scroll listener loads no more pages until a search response
     * sets it again.
     */
    public void resetPage() {
        this.totalCount = 0;
    }

    /**
     * Host hooks: close the drawer, give the class that result rows open, and format the
     * no-results text and the hit-count text.
     */
    public interface SearchCallback {
        void onDrawerClose();
        Class getTargetClass();
        String formatNoContents(String query);
        String formatCount(int count);
    }
}
