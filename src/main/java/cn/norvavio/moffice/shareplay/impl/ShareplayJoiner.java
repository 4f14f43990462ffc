/*
 * Starts an outside activity to join a shared presentation session. joinShareplay puts the access
 * and server codes into an intent with a fixed action and extras, then launches it from the stored
 * context. Any failure to launch is thrown again as a ShareplayException that carries only the
 * original message.
 */
package cn.norvavio.moffice.shareplay.impl;

import android.content.Context;
import android.content.Intent;

import cn.norvavio.moffice.shareplay.ShareplayConnector;
import cn.norvavio.moffice.shareplay.exception.ShareplayException;

public class ShareplayJoiner
  implements ShareplayConnector
{
  private Context mContext;
  
  public ShareplayJoiner(Context mContext)
  {
    this.mContext = mContext;
  }
  
  @Override
  public void joinShareplay(String accessCode, String serverCode) throws ShareplayException {
    Intent intent = new Intent("cn.norvavio.moffice.shareplay.intent.action.THIRD_SHAREDPLAY_ACTION");
    // NEW_TASK lets the launch work when the stored context is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
    intent.putExtra("ppt_sharedplayConnect", true);
    intent.putExtra("ppt_sharedplayConnect_mode", false);
    intent.putExtra("pt_sharedplay_trigger_point", "third_app_start_shareplay");
    intent.putExtra("ppt_sharedplayConnect_serverCode", serverCode);
    intent.putExtra("ppt_sharedplayConnect_accessCode", accessCode);
    
    try
    {
      this.mContext.startActivity(intent);
    } catch (Throwable t) {
      throw new ShareplayException(t.getMessage());
    }
  }
}
