/*
 * Reports night mode from Common's host and falls back to day when there is no host, so
 * SlideUpDialog picks its night or day background.
 */
package sharex;

import android.content.Context;

import com.qihoo.browser.Common;

public class NightModeDialog extends SlideUpDialog
{
  public NightModeDialog(Context context)
  {
    super(context);
  }

  @Override
  public boolean isNightMode()
  {
    if ((Common.getHost() == null) || (!Common.getHost().isNightMode()))
      return false;
    return true;
  }
}
