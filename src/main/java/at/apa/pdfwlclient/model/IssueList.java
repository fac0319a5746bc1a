package at.apa.pdfwlclient.model;

import android.util.Log;

import at.apa.pdfwlclient.APAWlApp;

import java.io.Serializable;
import java.util.Vector;

/**
 * Die IssueList enthält eine Liste von Issues
 *
 */
public final class IssueList
  implements Serializable
{
	public static final String TAG = APAWlApp.logTag;

	private Vector<IssueInfo> issues = new Vector();


	public final Vector<IssueInfo> getIssues()
	{
		return this.issues;
	}

	/**
	 * Matches on getIssueId() and returns the first hit in list order, or null.
	 */
	public final IssueInfo findIssueById(long issueId)
	{
		for (Object anIssue : this.issues)
		{
			IssueInfo issue = (IssueInfo)anIssue;
			if (issue.getIssueId() == issueId)
			{
				return issue;
			}
		}
		return null;
	}

	/**
	 * Also matches a top-level issue's getIndex(), or any entry's getIssueId(); an entry match
	 * returns its parent issue, not the entry.
	 */
	public final IssueInfo findIssueByAnyId(long uniqueId)
	{
		Log.i(TAG, "#####uniqueId" + uniqueId + "####");

		for (Object anIssue : this.issues)
		{
			IssueInfo issue = (IssueInfo)anIssue;
			if (issue.getIssueId() == uniqueId || issue.getIndex() == uniqueId)
			{
				return issue;
			}
			for (Object anEntry : issue.getEntries())
			{
				IssueInfo entry = (IssueInfo)anEntry;
				Log.i(TAG, "#####getIssueId" + entry.getIssueId() + "####");

				if (entry.getIssueId() == uniqueId)
				{
					return issue;
				}
			}
		}

		return null;
	}

	/**
	 * Appends without dropping duplicates.
	 */
	public final void addAll(Vector<IssueInfo> newIssues)
	{
		this.issues.addAll(newIssues);
	}

	public final void clear()
	{
		this.issues.clear();
	}
}
