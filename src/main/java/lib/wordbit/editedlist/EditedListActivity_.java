/*
 * Extends the edited-list activity with view lookup and click wiring. onCreate installs this
 * activity's view-change notifier, registers the activity as a listener and runs the parent
 * onCreate, then restores the previous notifier and sets the layout. Any setContentView overload
 * notifies that notifier, and its call to onViewChanged reads eleven views into the parent's
 * fields, attaches four click listeners that forward to parent handlers, and calls initView last.
 * IntentBuilder starts the activity from a context, a platform fragment or a support fragment.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.PostActivityStarter;

public final class EditedListActivity_ extends lib.wordbit.editedlist.EditedListActivity
    implements HasViews, OnViewChangedListener {
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Objects keyed by class, set through putBean; getBean returns null for any class not put.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  /**
   * Only registers this activity; it must run while this activity's notifier is current, which
   * onCreate arranges.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  public static IntentBuilder intent(Context context) {
    return new IntentBuilder(context);
  }

  public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null for ids absent from the current content, leaving the matching field null.
    return (T) findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swap in this activity's notifier, register, run the parent onCreate, then restore the
    // previous notifier, so only listeners added in that window hear this activity's view changes.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set after the parent onCreate has finished, and this call is what triggers
    // onViewChanged and so initView.
    setContentView(lib.wordbit.R.layout.activity_edited_list);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Fields are re-read on each notification, so they track whichever content view was set last.
    bg_edited_content_list = (LinearLayout) hasViews.internalFindViewById(lib.wordbit.R.id.bg_edited_content_list);
    header = (RelativeLayout) hasViews.internalFindViewById(lib.wordbit.R.id.header);
    button_delete_all = (ImageButton) hasViews.internalFindViewById(lib.wordbit.R.id.button_delete_all);
    icon_header = (ImageView) hasViews.internalFindViewById(lib.wordbit.R.id.icon_header);
    title_header = (TextView) hasViews.internalFindViewById(lib.wordbit.R.id.title_header);
    item_no_item = (LinearLayout) hasViews.internalFindViewById(lib.wordbit.R.id.item_no_item);
    list_content = (RecyclerView) hasViews.internalFindViewById(lib.wordbit.R.id.list_content);
    layout_buttons = (LinearLayout) hasViews.internalFindViewById(lib.wordbit.R.id.layout_buttons);
    button_cancel = (Button) hasViews.internalFindViewById(lib.wordbit.R.id.button_cancel);
    button_edit = (Button) hasViews.internalFindViewById(lib.wordbit.R.id.button_edit);
    button_ok = (Button) hasViews.internalFindViewById(lib.wordbit.R.id.button_ok);
    // Each listener is attached only if its button exists in the layout.
    if (button_delete_all != null) {
      button_delete_all.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          EditedListActivity_.this.onClickButtonDeleteAll();
        }
      });
    }
    if (button_cancel != null) {
      button_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          EditedListActivity_.this.onClickButtonCancel();
        }
      });
    }
    if (button_edit != null) {
      button_edit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          EditedListActivity_.this.onClickButtonEdit();
        }
      });
    }
    if (button_ok != null) {
      button_ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          EditedListActivity_.this.onClickButtonOk();
        }
      });
    }
    // Runs after all lookups and listeners are in place, so initView can rely on them.
    initView();
  }

  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each setContentView overload notifies after the content changes, keeping the view fields in
    // step with it.
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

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
   * Remembers the fragment that created it so startForResult can launch through that fragment and
   * route the result back to it.
   */
  public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {
    private Fragment fragment;

    private androidx.fragment.app.Fragment supportFragment;

    public IntentBuilder(Context context) {
      super(context, EditedListActivity_.class);
    }

    public IntentBuilder(Fragment fragment) {
      super(fragment.getActivity(), EditedListActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), EditedListActivity_.class);
      supportFragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Tries the support fragment, then the platform fragment, then the context; a context that
      // is not an Activity falls back to startActivity with no request code.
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
      // The starter wraps the builder's context, which is the fragment's activity when the builder
      // was made from a fragment.
      return new PostActivityStarter(context);
    }
  }
}
