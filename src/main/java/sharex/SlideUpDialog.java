/*
 * Shows content as a bottom sheet inside the Activity's content frame. show records the tag and
 * calls onShow, and animateShow attaches the dialog and slides the content up from one height
 * below; cancel or dismiss slide it down, after which removeAndNotify detaches it and calls the
 * listeners. Static state is shared by all dialogs: the tags now showing, the last shown dialog,
 * and a stack per DialogOwner filled on attach and emptied on detach. popDialog uses that stack to
 * hand the back key to the top dialog.
 */
package sharex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.browser.share.R;
import com.qihoo.browser.share.view.LinearLayoutMax;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

public abstract class SlideUpDialog extends FrameLayout
{
  /**
   * Holds the content added by setContent and setContentView, and is the view the animations move
   * unless getSlideUpView is overridden.
   */
  public LinearLayoutMax contentLayout;
  /**
   * The Activity content frame the dialog is added to; it is found on the first animateShow and
   * kept afterwards.
   */
  public FrameLayout contentParent;
  public Context context;
  public SlideUpDialog.OnCancelListener cancelListener;
  /**
   * Both default to true: back cancels, and a tap on the backdrop cancels.
   */
  public boolean cancelable = true;
  public boolean canceledOnTouchOutside = true;
  /**
   * Non-null only while a dismiss animation runs; animateDismiss and animateShow check it to
   * detect a running dismiss.
   */
  public ValueAnimator dismissAnimator;
  public AnimatorListenerAdapter dismissAnimatorListener;
  public ValueAnimator.AnimatorUpdateListener dismissUpdateListener;
  public SlideUpDialog.OnDismissListener dismissListener;
  public View.OnLayoutChangeListener layoutChangeListener;
  public int mode = 1;
  /**
   * Integer.MIN_VALUE means no soft input mode was saved, so removeAndNotify leaves the window's
   * mode alone.
   */
  public int savedSoftInputMode = Integer.MIN_VALUE;
  /**
   * Non-null only while the show animation runs; it is cleared in its end listener and when a
   * dismiss starts.
   */
  public ValueAnimator showAnimator;
  public AnimatorListenerAdapter showAnimatorListener;
  public ValueAnimator.AnimatorUpdateListener showUpdateListener;
  public String tag;
  // Open dialogs per owner; the top one handles the back key.
  public static HashMap<DialogOwner, Stack<SlideUpDialog>> dialogStacks = new HashMap();
  /**
   * Set by show and cleared by cancel, dismiss and leaving the window.
   */
  public static SlideUpDialog current = null;
  // Tags of the dialogs now showing, so that a tag is shown only once at a time.
  public static HashSet<String> shownTags = new HashSet();

  /**
   * init runs here, so the abstract isNightMode is called from the constructor before a subclass's
   * own constructor body has run.
   */
  public SlideUpDialog(Context context)
  {
    super(context);
    this.context = context;
    init(context);
  }

  public static ValueAnimator setShowAnimator(SlideUpDialog dialog, ValueAnimator animator)
  {
    dialog.showAnimator = animator;
    return animator;
  }

  /**
   * Static route to the instance removeAndNotify, for code that holds only the dialog.
   */
  public static void removeAndNotify(SlideUpDialog dialog, boolean cancel)
  {
    dialog.removeAndNotify(cancel);
  }

  /**
   * Creates the owner's stack on first use; the newest dialog goes on top, where popDialog finds
   * it.
   */
  public static void pushDialog(DialogOwner owner, SlideUpDialog dialog)
  {
    Stack<SlideUpDialog> stack = dialogStacks.get(owner);
    if (stack == null)
    {
      stack = new Stack<SlideUpDialog>();
      dialogStacks.put(owner, stack);
    }
    stack.push(dialog);
  }

  public static ValueAnimator setDismissAnimator(SlideUpDialog dialog, ValueAnimator animator)
  {
    dialog.dismissAnimator = animator;
    return animator;
  }

  /**
   * Stack.search gives a 1-based distance from the top, or -1 when absent, so search - 1 < 0 means
   * the dialog is not in the stack. An emptied stack is dropped from the map, so dialogStacks
   * holds only owners with open dialogs.
   */
  public static void removeDialog(DialogOwner owner, SlideUpDialog dialog)
  {
    Stack<SlideUpDialog> stack = dialogStacks.get(owner);
    if ((stack == null) || (stack.search(dialog) - 1 < 0))
      return;
    stack.removeElement(dialog);
    if (stack.empty())
      dialogStacks.remove(owner);
  }

  /**
   * Slides the content from its current place to one full height down, then removes the dialog.
   * The start fraction is translationY / height: content sitting 150 px down in a 300 px height
   * starts at 0.5 and moves to 1.0 over getDismissAnimTime ms. A height of 0 gives a start of 1.0,
   * so the run moves nothing and only delays removal.
   */
  public final void animateDismiss(final boolean cancel)
  {
    final View slideUpView = getSlideUpView();
    if (slideUpView == null)
      return;
    if (slideUpView.getHeight() == 0)
      slideUpView.measure(0, 0);
    // A dismiss already running is left alone, so repeated cancel or dismiss calls notify the
    // listeners only once.
    if (this.dismissAnimator != null)
      return;
    // Cancelling the show animator stops the content at its current offset, which the dismiss then
    // starts from.
    if (this.showAnimator != null)
    {
      this.showAnimator.cancel();
      this.showAnimator = null;
    }
    float start;
    if (slideUpView.getHeight() == 0)
      start = 1.0F;
    else
      start = slideUpView.getTranslationY() / slideUpView.getHeight();
    this.dismissAnimator = ValueAnimator.ofFloat(new float[] { start, 1.0F });
    this.dismissAnimator.setDuration(getDismissAnimTime());
    this.dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
        slideUpView.setTranslationY(((Float)animation.getAnimatedValue()).floatValue() * slideUpView.getHeight());
      }
    });
    if (this.dismissUpdateListener != null)
      this.dismissAnimator.addUpdateListener(this.dismissUpdateListener);
    this.dismissAnimator.addListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationEnd(Animator animation)
      {
        // Runs removeAndNotify before clearing dismissAnimator, then forwards the end to the
        // caller's listener, if one is set.
        SlideUpDialog.this.removeAndNotify(cancel);
        SlideUpDialog.this.dismissAnimator = null;
        if (SlideUpDialog.this.dismissAnimatorListener == null)
          return;
        SlideUpDialog.this.dismissAnimatorListener.onAnimationEnd(animation);
      }

      @Override
      public void onAnimationStart(Animator animation)
      {
        if (SlideUpDialog.this.dismissAnimatorListener != null)
          SlideUpDialog.this.dismissAnimatorListener.onAnimationStart(animation);
      }
    });
    this.dismissAnimator.start();
  }

  public static boolean isCanceledOnTouchOutside(SlideUpDialog dialog)
  {
    return dialog.canceledOnTouchOutside;
  }

  public static boolean isCancelable(SlideUpDialog dialog)
  {
    return dialog.cancelable;
  }

  /**
   * Gives the back key to the owner's top dialog. A dialog whose onBackPressed returns false,
   * because it is not cancelable, is pushed back and stays on top. Returns true whenever there was
   * a dialog, so the key counts as handled even when nothing closes, and false only when the owner
   * has none.
   */
  public static boolean popDialog(DialogOwner owner)
  {
    Stack<SlideUpDialog> stack = dialogStacks.get(owner);
    if ((stack == null) || (stack.empty()))
      return false;
    SlideUpDialog dialog = stack.pop();
    if (!dialog.onBackPressed())
      stack.push(dialog);
    else if (stack.empty())
      dialogStacks.remove(owner);
    return true;
  }

  /**
   * A finishing Activity gets no animation: the dialog is removed and the listeners are called at
   * once. Either way, current is cleared now, before any animation ends.
   */
  public void cancel()
  {
    if (((this.context instanceof Activity)) && (((Activity)this.context).isFinishing()))
      removeAndNotify(true);
    else
      animateDismiss(true);
    current = null;
  }

  /**
   * Works like cancel, except that removeAndNotify gets false, so the cancel listener is not
   * called.
   */
  public void dismiss()
  {
    if (((this.context instanceof Activity)) && (((Activity)this.context).isFinishing()))
      removeAndNotify(false);
    else
      animateDismiss(false);
    current = null;
  }

  /**
   * Durations are in milliseconds, and subclasses may override them.
   */
  public int getDismissAnimTime()
  {
    return 120;
  }

  public LayoutInflater getLayoutInflater()
  {
    return LayoutInflater.from(this.context);
  }

  public int getShowAnimTime()
  {
    return 190;
  }

  public View getSlideUpView()
  {
    return this.contentLayout;
  }

  public TimeInterpolator getTimeInterpolator()
  {
    return new DecelerateInterpolator();
  }

  /**
   * Builds a full-size backdrop that holds contentLayout at the bottom center. The content is
   * clickable, so taps on it are consumed there and do not reach the backdrop's click listener.
   * That listener cancels only when canceledOnTouchOutside is set.
   */
  public final void init(Context context)
  {
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    setBackgroundColor(-2147483648);
    this.contentLayout = new LinearLayoutMax(getContext());
    this.contentLayout.setOrientation(LinearLayout.VERTICAL);
    this.contentLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    this.contentLayout.setClickable(true);
    this.contentLayout.setFocusable(true);
    addView(this.contentLayout);
    // Sizes the content for the orientation that PluginAppUtils.getContext reports at
    // construction; later size changes go through the layout change listener added when a show
    // starts.
    updateLayoutForOrientation(PluginAppUtils.getContext().getResources().getConfiguration().orientation);
    setFocusable(true);
    setClickable(true);
    setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (!SlideUpDialog.this.canceledOnTouchOutside)
          return;
        SlideUpDialog.this.cancel();
      }
    });
    updateBackground();
  }

  public boolean isAttached()
  {
    return getParent() != null;
  }

  public abstract boolean isNightMode();

  /**
   * The return value tells popDialog whether the dialog left the stack: true cancels and reports
   * it, false leaves the dialog open.
   */
  public boolean onBackPressed()
  {
    if (this.cancelable)
      cancel();
    return this.cancelable;
  }

  /**
   * Undoes everything tied to being shown: frees the tag so it can be shown again, clears current
   * if it is this dialog, takes the dialog off its owner's stack and drops the layout listener.
   */
  @Override
  public void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    removeTag(this.tag);
    if (current == this)
      current = null;
    if ((getContext() instanceof DialogOwner))
      removeDialog((DialogOwner)getContext(), this);
    if (this.layoutChangeListener != null)
      removeOnLayoutChangeListener(this.layoutChangeListener);
  }

  public void onShow()
  {
    animateShow();
  }

  /**
   * Pushes on each attach; animateShow does not attach a dialog that already has a parent, so each
   * push is matched by one detach and removal.
   */
  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if ((getContext() instanceof DialogOwner))
      pushDialog((DialogOwner)getContext(), this);
  }

  /**
   * Removing the view from its parent triggers onDetachedFromWindow, which frees the tag and the
   * stack entry. A NullPointerException during removal is swallowed so that the listeners still
   * run. The dismiss listener is always called; the cancel listener is called after it, only when
   * cancel is true.
   */
  public final void removeAndNotify(boolean cancel)
  {
    try {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    } catch (NullPointerException ignore) {
    }

    if (savedSoftInputMode != Integer.MIN_VALUE) {
        // Casts context to Activity, so a saved mode requires an Activity context.
        Window window = ((Activity) context).getWindow();
        if (window != null) {
            window.setSoftInputMode(savedSoftInputMode);
        }
    }

    if (dismissListener != null) {
        dismissListener.onDismiss(this);
    }

    if (cancel && cancelListener != null) {
        cancelListener.onCancel(this);
    }
  }

  /**
   * Null and empty tags are never added, so they are ignored here as well.
   */
  public final void removeTag(String tag)
  {
    if (TextUtils.isEmpty(tag))
      return;
    if (!shownTags.contains(tag))
      return;
    shownTags.remove(tag);
  }

  /**
   * Returns false and shows nothing while a dialog with the same tag is showing. The tag is held
   * until that dialog leaves the window; a null or empty tag is not held. A show that throws
   * frees the tag and returns false.
   */
  public boolean show(String tag)
  {
    this.tag = tag;
    // Null and empty tags never enter the set, so a show with either is never refused here.
    if (shownTags.contains(this.tag))
      return false;
    try
    {
      if (!TextUtils.isEmpty(this.tag))
        shownTags.add(this.tag);
      // The tag is added before onShow, so if onShow throws, the catch removes it again.
      onShow();
      current = this;
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      removeTag(this.tag);
    }
    return false;
  }

  /**
   * Picks the night or day background for the content; with no content layout yet, it does
   * nothing.
   */
  public void updateBackground()
  {
    if (this.contentLayout == null)
      return;
    if (isNightMode())
    {
      this.contentLayout.setBackgroundResource(R.drawable.custom_dialog_bg_night);
      return;
    }
    this.contentLayout.setBackgroundResource(R.drawable.custom_dialog_bg_day);
  }

  /**
   * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; there the content is as wide as the
   * value ShareUtils.getScreenHeight returns, and otherwise it fills the width. The maximum height
   * is 90% of that same value; for example, 1000 gives 900, and the cast drops any fraction.
   */
  public void updateLayoutForOrientation(int orientation)
  {
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    if (orientation == 2)
      layoutParams.width = ShareUtils.getScreenHeight(this.context);
    this.contentLayout.setLayoutParams(layoutParams);
    this.contentLayout.setMaxHeight((int)(ShareUtils.getScreenHeight(this.context) * 0.9F));
  }

  public void setCancelable(boolean cancelable)
  {
    this.cancelable = cancelable;
  }

  public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
  {
    this.canceledOnTouchOutside = canceledOnTouchOutside;
  }

  /**
   * Each content setter clears the old content first, so only the newest view remains.
   */
  public void setContent(View view, ViewGroup.LayoutParams layoutParams)
  {
    this.contentLayout.removeAllViews();
    this.contentLayout.addView(view, layoutParams);
  }

  public void setContentView(int layoutId)
  {
    this.contentLayout.removeAllViews();
    LayoutInflater.from(getContext()).inflate(layoutId, this.contentLayout);
  }

  public void setContentView(View view)
  {
    this.contentLayout.removeAllViews();
    this.contentLayout.addView(view);
  }

  public void setDismissAnimatorListenerAdapter(AnimatorListenerAdapter listener)
  {
    this.dismissAnimatorListener = listener;
  }

  public void setDismissAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener listener)
  {
    this.dismissUpdateListener = listener;
  }

  public void setOnCancelListener(SlideUpDialog.OnCancelListener listener)
  {
    this.cancelListener = listener;
  }

  public void setOnDismissListener(SlideUpDialog.OnDismissListener listener)
  {
    this.dismissListener = listener;
  }

  public void setShowAnimatorListenerAdapter(AnimatorListenerAdapter listener)
  {
    this.showAnimatorListener = listener;
  }

  public void setShowAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener listener)
  {
    this.showUpdateListener = listener;
  }

  public static abstract interface OnCancelListener
  {
    public abstract void onCancel(SlideUpDialog dialog);
  }

  public static abstract interface OnDismissListener
  {
    public abstract void onDismiss(SlideUpDialog dialog);
  }

  /**
   * Attaches the dialog to the Activity content frame if needed and slides the content from one
   * height below to its resting place. A call while the dialog is shown and no dismiss runs does
   * nothing; a call during a dismiss cancels it and slides the content back up.
   */
  public final void animateShow()
  {
    final View slideUpView = getSlideUpView();
    if (slideUpView == null)
      return;
    ViewGroup parent = (ViewGroup)getParent();
    // Already showing and not being dismissed.
    if ((parent != null) && (this.dismissAnimator == null))
      return;
    if (parent == null)
    {
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      // getContext must be an Activity here; the frame is looked up once and reused.
      if (this.contentParent == null)
        this.contentParent = ((FrameLayout)((Activity)getContext()).findViewById(android.R.id.content));
      if (this.contentParent != null)
        this.contentParent.addView(this, layoutParams);
    }
    // On first show, measures with AT_MOST against the parent size and starts one
    // measured height down, so the content does not appear at its final place before sliding. With
    // no content parent, nothing animates.
    if (slideUpView.getHeight() == 0)
    {
      try
      {
        int height = this.contentParent.getHeight();
        int width = this.contentParent.getWidth();
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        slideUpView.setTranslationY(slideUpView.getMeasuredHeight());
      }
      catch (NullPointerException e)
      {
        return;
      }
    }
    // A measure call sets measured sizes only; getHeight changes only at the next layout.
    if (slideUpView.getHeight() == 0)
      slideUpView.measure(0, 0);
    // A show that is already running keeps going, and a second one is not started.
    if (this.showAnimator != null)
      return;

    if (this.dismissAnimator != null)
    {
      // Without its listeners, the cancelled dismiss does not remove the dialog being shown.
      this.dismissAnimator.removeAllListeners();
      this.dismissAnimator.cancel();
      this.dismissAnimator = null;
    }
    // The value is a fraction of the height: with 400 px of content, translationY moves from 400
    // to 0 over getShowAnimTime ms, eased by getTimeInterpolator.
    this.showAnimator = ValueAnimator.ofFloat(new float[] { 1.0F, 0.0F });
    this.showAnimator.setDuration(getShowAnimTime());
    this.showAnimator.setInterpolator(getTimeInterpolator());
    this.showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
        slideUpView.setTranslationY(((Float)animation.getAnimatedValue()).floatValue() * slideUpView.getHeight());
      }
    });
    if (this.showUpdateListener != null)
      this.showAnimator.addUpdateListener(this.showUpdateListener);
    this.showAnimator.addListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationEnd(Animator animation)
      {
        // Clears showAnimator through the static setter, so a later animateShow or animateDismiss
        // sees no show running.
        SlideUpDialog.setShowAnimator(SlideUpDialog.this, null);
        if (SlideUpDialog.this.showAnimatorListener == null)
          return;
        SlideUpDialog.this.showAnimatorListener.onAnimationEnd(animation);
      }

      @Override
      public void onAnimationStart(Animator animation)
      {
        // This listener reapplies orientation sizing when the dialog's size changes. It is removed
        // in onDetachedFromWindow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
          SlideUpDialog.this.layoutChangeListener = new View.OnLayoutChangeListener()
          {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
              // Only a change of size is sized again: a layout with the same bounds asking for
              // another would never end.
              if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop)
                return;
              // Recomputes the size for the current orientation, then requests a layout so that
              // the new params take effect.
              SlideUpDialog.this.updateLayoutForOrientation(SlideUpDialog.this.getResources().getConfiguration().orientation);
              SlideUpDialog.this.requestLayout();
            }
          };
          SlideUpDialog.this.addOnLayoutChangeListener(SlideUpDialog.this.layoutChangeListener);
        }
        if (SlideUpDialog.this.showAnimatorListener != null)
          SlideUpDialog.this.showAnimatorListener.onAnimationStart(animation);
      }
    });
    this.showAnimator.start();
  }

}
