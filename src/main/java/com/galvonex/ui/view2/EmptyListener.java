/*
 * A marker interface with no methods; implementing it adds no obligations.
 */
package com.galvonex.ui.view2;

public interface EmptyListener {
}
