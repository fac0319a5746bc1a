/*
 * Carries a relogin fault: a server message stored apart from the exception's own message, plus
 * the issue id it concerns; ErrorResponseHandler fills both before throwing it.
 */
package at.apa.pdfwlclient.soap;

/**
 * special fault class, used if the user must relogin
 */
public final class ReloginFault extends SoapFaultException {
	private String message;
	private Long issueId;

	public ReloginFault(String msg) {
		super(msg);
	}

	public final void setFaultMessage(String msg) {
		this.message = msg;
	}

	public final String getFaultMessage() {
		return this.message;
	}


	public final void setIssueId(Long issueId1) {
		this.issueId = issueId1;
	}

	public final Long getIssueId() {
		return this.issueId;
	}
}
