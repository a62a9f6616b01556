/*
 * Both methods follow the same path. TypeFactory builds an HTTP post helper for the request and
 * its data, a callback of the matching kind is attached, and the helper is queued on the network
 * thread. Each method returns once the helper is queued, and the outcome arrives later through the
 * callback. Only the transaction post shows a progress dialog first.
 */
package com.taldeza.lib;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.lib.abstracted.browser.PostData;
import com.taldeza.lib.abstracted.net.HttpPostHelper;
import com.taldeza.lib.abstracted.net.HttpPostHelperCallback;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.ProviderProtocol;

/*==========================================================

The PFHttpPost class queues POST messages on the network
thread for sending transaction and activation data.

==========================================================*/

public final class PFHttpPost

{

    /**
     * This method sends a post message to the main connection handler asking it to post
     * Regular transaction data to the current endpoint.
     * 
     * @param httpRequest HTTP request string
     * @param post post data
     * @param provider current provider description reference
     */
	
    public void postTransaction( 
    		String httpRequest,
    		PostData post,
    		ProviderProtocol provider) throws Exception
    {
    	TypeFactory type_factory = TypeFactory.GetInstance();
    	
    	HttpPostHelper http_post = 
    		type_factory.CreateHttpPostHelper(httpRequest, post);
    	
    	HttpPostHelperCallback post_callback =
    		type_factory.CreateTransactionCallback(http_post);
    	
    	// The callback is attached before queuing because, once queued, the helper may be run by
    	// the network thread at any time.
    	http_post.SetCallback(post_callback);
    	
    	TaldeZaAndroidActivity app =
    		TaldeZaAndroidActivity.GetInstance();
    	
    	// The dialog is shown before queuing so it is already up when the request starts or
    	// finishes.
    	type_factory.ShowProgressDialog(
    			app.getResources().getString(R.string.Working), " ");
    	
    	type_factory.GetNetworkThread().AddNewHelper(http_post);
    }
    
    /**
     * This method sends a post message to the main connection handler asking it to post
     * Activation data to the current endpoint.
     * 
     * @param httpRequest HTTP request string
     * @param post post data
     * @param rqmgr reference to the current Request Manager
     * @param provider current provider description reference
     */
    
    public void postActivate( 
    		String httpRequest,
    		PostData post,
    		RequestManager rqmgr,
    		ProviderProtocol provider) throws Exception
    {

    	TypeFactory type_factory = TypeFactory.GetInstance();
    	
    	HttpPostHelper http_post = 
    		type_factory.CreateHttpPostHelper(httpRequest, post);
    	
    	// The activation callback is used here, so the reply is handled apart from transaction
    	// replies.
    	HttpPostHelperCallback post_callback =
    		type_factory.CreateActivationPostCallback(http_post);
    	
    	http_post.SetCallback(post_callback);
    	
    	type_factory.GetNetworkThread().AddNewHelper(http_post);
    }
}
