/*
 * Synchronous request whose read step is a no-op, so no reply is read.
 */
package com.bravivio.collagen.request;

import com.bravivio.collagen.request.base.SyncRequestBase;

public class NonResponsiveRequest  extends SyncRequestBase{
	@Override
	protected void doRead(){
		return;
	}
}
