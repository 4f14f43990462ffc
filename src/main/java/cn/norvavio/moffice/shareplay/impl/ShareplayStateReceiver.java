/*
 * Broadcast receiver that reads an integer state from the extras of each intent it gets and passes
 * it to the listener given at construction. With a null listener, the state is read and dropped.
 */
package cn.norvavio.moffice.shareplay.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.norvavio.moffice.shareplay.ShareplayClient;

public class ShareplayStateReceiver
  extends BroadcastReceiver
{
  private ShareplayClient.ShareplayStateListener listener = null;
  
  public ShareplayStateReceiver(ShareplayClient.ShareplayStateListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    int state = intent.getExtras().getInt("cn.norvavio.moffice.shareplay_state");
    
    if (this.listener != null) {
      this.listener.onStateChanged(state);
    }
  }
}
