/*
 * Listens for the result of an in-app message click event request and then applies a close
 * decision that was worked out when the click was handled.
 */
package com.igaworks.dfinery.internal.inappmessage;

import com.igaworks.dfinery.internal.client.ResponseListener;
import com.igaworks.dfinery.internal.core.request.Request;
import com.igaworks.dfinery.internal.response.DefaultResponse;

final class InAppMessageClickCallback implements ResponseListener {

    private final boolean messageClosed;
    private final boolean userLeftScreen;
    private final InAppMessageWebViewInterface webViewInterface;

    InAppMessageClickCallback(InAppMessageWebViewInterface webViewInterface, boolean messageClosed, boolean userLeftScreen) {
        this.messageClosed = messageClosed;
        this.userLeftScreen = userLeftScreen;
        this.webViewInterface = webViewInterface;
    }

    @Override
    public final void onFinish(Request request, DefaultResponse response) {
        this.webViewInterface.getLogger().i("InAppMessageWebViewInterface", "send in-app message click event", false);

        // This runs whenever the request finishes and ignores the response, so a failed click
        // event closes or keeps the message exactly as a successful one would.
        this.webViewInterface.handleMessageClose(this.messageClosed, this.userLeftScreen);
    }
}
