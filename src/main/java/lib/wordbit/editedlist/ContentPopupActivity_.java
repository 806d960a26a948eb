/*
 * Extends the content popup activity with view lookup, click wiring, helper setup and thread
 * dispatch, using the AndroidAnnotations runtime classes. onCreate installs this activity's own
 * view-change notifier, runs init_ (which registers the activity and fetches its helper instances)
 * and then the parent onCreate, restores the previous notifier, and sets the layout. Every
 * setContentView overload notifies that notifier, which calls onViewChanged: it reads the views
 * into the parent's fields, attaches click listeners that forward to parent handlers, and finally
 * calls initView. Five favorite-related overrides re-run the parent method on the UI thread or on
 * a background executor, and IntentBuilder starts this activity from a context or a fragment.
 */
package lib.wordbit.editedlist;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import lib.wordbit.data.CategoryItem2;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.UiThreadExecutor;

public final class ContentPopupActivity_ extends lib.wordbit.editedlist.ContentPopupActivity
    implements HasViews, OnViewChangedListener {
  /**
   * Installed as the current notifier only around init_ and the parent onCreate, so listeners
   * registered in that window, this activity included, are the ones notified when setContentView
   * runs.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Per-instance map of objects keyed by class, filled only through putBean; getBean returns null
   * for a class never put.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  /**
   * Runs before the parent onCreate, so the helper fields are already set when it executes; each
   * helper is obtained with this activity as its context.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    mLearnLevelButtons = LearnLevelButtons_.getInstance_(this, null);
    mWordImageSub = WordImageSub_.getInstance_(this, null);
    mWordSub = WordSub_.getInstance_(this, null);
    mTalkSub = TalkSub_.getInstance_(this, null);
    mPatternSub = PatternSub_.getInstance_(this, null);
  }

  public static IntentBuilder intent(Context context) {
    return new IntentBuilder(context);
  }

  /**
   * The cast is unchecked; it holds because putBean's signature only lets a value be stored under
   * its own class.
   */
  public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Used by onViewChanged for every lookup; returns null for an id absent from the current
    // content view, which is why each button is checked for null before a listener is attached.
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Order matters: swap in this activity's notifier, register and set up the helpers, run the
    // parent onCreate, then put the previous notifier back so listeners registered later do not
    // land on this activity's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout only after the parent onCreate means onViewChanged, and so initView, runs
    // once the parent's setup has finished.
    setContentView(lib.wordbit.R.layout.activity_content_popup);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Assigns the parent's view fields; each one becomes null if the current layout lacks that id.
    layout_title = (LinearLayout) hasViews.internalFindViewById(lib.wordbit.R.id.layout_title);
    icon = (ImageView) hasViews.internalFindViewById(lib.wordbit.R.id.icon);
    title = (TextView) hasViews.internalFindViewById(lib.wordbit.R.id.title);
    button_favorite = (ImageButton) hasViews.internalFindViewById(lib.wordbit.R.id.button_favorite);
    layout_content = (ConstraintLayout) hasViews.internalFindViewById(lib.wordbit.R.id.layout_content);
    scroll = (ScrollView) hasViews.internalFindViewById(lib.wordbit.R.id.scroll);
    container_word_image = (LinearLayout) hasViews.internalFindViewById(lib.wordbit.R.id.container_word_image);
    container_word = (LinearLayout) hasViews.internalFindViewById(lib.wordbit.R.id.container_word);
    container_talk = (LinearLayout) hasViews.internalFindViewById(lib.wordbit.R.id.container_talk);
    container_pattern = (LinearLayout) hasViews.internalFindViewById(lib.wordbit.R.id.container_pattern);
    layout_buttons = (LinearLayout) hasViews.internalFindViewById(lib.wordbit.R.id.layout_buttons);
    button_prev = (ImageButton) hasViews.internalFindViewById(lib.wordbit.R.id.button_prev);
    button_next = (ImageButton) hasViews.internalFindViewById(lib.wordbit.R.id.button_next);
    button_close = (Button) hasViews.internalFindViewById(lib.wordbit.R.id.button_close);
    // A listener is attached only when its button was found.
    if (button_prev != null) {
      button_prev.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ContentPopupActivity_.this.onClickButtonPrev();
        }
      });
    }
    if (button_next != null) {
      button_next.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ContentPopupActivity_.this.onClickButtonNext();
        }
      });
    }
    if (button_close != null) {
      button_close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ContentPopupActivity_.this.onClickClose();
        }
      });
    }
    if (button_favorite != null) {
      button_favorite.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          // Only the favorite handler receives the clicked view; the other three handlers take no
          // argument.
          ContentPopupActivity_.this.onClickBookmarkButton(view);
        }
      });
    }
    // Called last so that initView sees every view field and click listener already in place.
    initView();
  }

  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  protected void selectFavoriteIcon(final boolean isBookmarked) {
    // Hands the parent method to the UI-thread executor with an empty id and zero delay, so the
    // parent's code runs on the main thread whichever thread calls this.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ContentPopupActivity_.super.selectFavoriteIcon(isBookmarked);
      }
    }
    , 0);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView overload notifies after the content is replaced, so the view fields are
    // re-read from the new content.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  void setFavoriteIcon(final CategoryItem2 item) {
    // Runs the parent method as a background executor task with an empty id and serial and zero
    // delay; any Throwable it raises is passed to the default uncaught-exception handler rather
    // than staying inside the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          ContentPopupActivity_.super.setFavoriteIcon(item);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  protected void showFavoriteIcon(final boolean isBookmarked) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ContentPopupActivity_.super.showFavoriteIcon(isBookmarked);
      }
    }
    , 0);
  }

  @Override
  protected void updateFavoriteItem() {
    // Same background dispatch as setFavoriteIcon, with failures forwarded to the default handler
    // in the same way.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          ContentPopupActivity_.super.updateFavoriteItem();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  protected void updateFavoriteIcon(final boolean isBookmarked) {
    // Like selectFavoriteIcon and showFavoriteIcon, re-runs the parent method on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ContentPopupActivity_.super.updateFavoriteIcon(isBookmarked);
      }
    }
    , 0);
  }

  /**
   * Starts from a platform fragment; the fragment's activity becomes the builder's context.
   */
  public static IntentBuilder intent(android.app.Fragment fragment) {
    return new IntentBuilder(fragment);
  }

  public static IntentBuilder intent(androidx.fragment.app.Fragment fragment) {
    return new IntentBuilder(fragment);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Collects the intent through its base class and records which fragment, if any, created it, so
   * startForResult can launch through that fragment.
   */
  public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {
    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public IntentBuilder(Context context) {
      super(context, ContentPopupActivity_.class);
    }

    public IntentBuilder(Fragment fragment) {
      super(fragment.getActivity(), ContentPopupActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ContentPopupActivity_.class);
      supportFragment = fragment;
    }

    /**
     * Checks the support fragment first, then the platform fragment, then the context, so a
     * fragment that built the intent receives onActivityResult. The support-fragment call passes
     * no options argument, and a context that is not an Activity gets a plain startActivity with
     * no request code.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment != null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else if (fragment != null) {
        fragment.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent, lastOptions);
        }
      }
      // The returned starter wraps the context, which for fragment-built builders is the
      // fragment's activity.
      return new PostActivityStarter(context);
    }
  }
}
