/*
 * Callback receiving top text-share data to carry out a share.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.TopTextShareData;

public interface ShareListener {

	void onTextShare(TopTextShareData shareData);

}
