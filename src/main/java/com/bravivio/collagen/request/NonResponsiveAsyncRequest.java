/*
 * Asynchronous request whose underlying implementation is a NonResponsiveRequest, so its read step
 * does nothing.
 */
package com.bravivio.collagen.request;

import com.bravivio.collagen.request.base.AsyncRequestBase;

public class NonResponsiveAsyncRequest extends AsyncRequestBase{
	public NonResponsiveAsyncRequest(final String asyncOperatorName){
		super(asyncOperatorName);
		_imp = new NonResponsiveRequest();
	}
}
