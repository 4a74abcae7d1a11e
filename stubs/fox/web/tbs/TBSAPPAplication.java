// Stand-in for the X5 web-core SDK wrapper: no X5 core here, pages use the system WebView.
package fox.web.tbs;

import android.content.Context;
import android.util.Log;

public class TBSAPPAplication {

  public void onCreate(Context context) {
    Log.i("TBSAPPAplication", "web core init for " + context.getPackageName()
        + ": system WebView");
  }
}
