/*
 * Asynchronous request backed by a ResponsiveRequest, exposing that inner request's parsed result
 * and making doRequest callable from this package.
 */
package com.bravivio.collagen.request;

import com.bravivio.collagen.expection.RequestException;
import com.bravivio.collagen.request.base.AsyncRequestBase;

public class ResponsiveAsyncRequest extends AsyncRequestBase{
	public ResponsiveAsyncRequest(String asyncOperatorName){
		super(asyncOperatorName);
		_imp = new ResponsiveRequest();
	}
	public RequestResult getResult(){
		// The cast relies on the constructor having installed a ResponsiveRequest as _imp.
		return ((ResponsiveRequest)_imp).getResult();
	}
	
	/**
	 * The override only calls super. Declaring it here, in this package, lets same-package callers
	 * such as AsynWebServiceProxy invoke the protected method.
	 */
	@Override
	protected void doRequest() throws RequestException {
		super.doRequest();
	}
}
