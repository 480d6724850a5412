package fr.evtara.journal.distribution;

import fr.evtara.journal.model.vo.FolioDescriptor;

/**
 * The fulfillment server's answer when it allows a folio to be downloaded: the folio as the server
 * now describes it, and the nonce that the download-complete call hands back.
 */
public class EntitlementVerificationResponse
{
	public FolioDescriptor folioDescriptor = null;
	public String downloadCompleteNonce = null;
}
