/*
 * Callback through which ObveLiaDialog reports a user cancel or a StartHideTimer dismissal,
 * passing itself.
 */
package com.obvelia;

interface ObveLiaDialogDelegate {
	
	abstract public void DialogCanceled(ObveLiaDialog dialog);
}
