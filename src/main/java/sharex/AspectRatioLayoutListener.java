package sharex;

import android.view.ViewTreeObserver;

// Keeps the resized view's height in the ratio source's aspect ratio.
public class AspectRatioLayoutListener
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  public final RatioViewHolder target;

  public AspectRatioLayoutListener(RatioViewHolder target)
  {
    this.target = target;
  }

  @Override
  public void onGlobalLayout()
  {
    // Height follows the source's ratio: a 400x300 source and width 800 give round(300*800/400) =
    // 600.
    int width = RatioViewHolder.getResizedView(this.target).getWidth();
    int height = Math.round((float)(RatioViewHolder.getRatioSource(this.target).getHeight() * width) / RatioViewHolder.getRatioSource(this.target).getWidth());
    // Setting the same height again would ask for another layout, and so on without end.
    if (RatioViewHolder.getResizedView(this.target).getLayoutParams().height == height)
      return;
    RatioViewHolder.getResizedView(this.target).getLayoutParams().height = height;
    // Setting the same params back is what requests a layout with the new height.
    RatioViewHolder.getResizedView(this.target).setLayoutParams(RatioViewHolder.getResizedView(this.target).getLayoutParams());
  }
}
