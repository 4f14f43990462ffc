/*
 * A marker with no methods; implementers become Serializable and can be stored in an Intent or
 * Bundle.
 */
package com.galvonex.ui.action;

import java.io.Serializable;

public interface IActionResult extends Serializable {

}
