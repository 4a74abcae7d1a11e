// Stand-in for the chat SDK's chat screen: an empty screen.
package cn.udesk.activity;

import android.app.Activity;

public class UdeskChatActivity extends Activity {
}
