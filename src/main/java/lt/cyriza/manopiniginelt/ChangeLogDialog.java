/*
 * Shows the app's change log in a dialog. show looks up the title string and the changelog XML
 * resource by name in this package and appends the app's version name to the title. It then passes
 * the XML to GetHTMLChangelog, which walks the document and hands each release element to
 * ParseReleaseTag to turn into a heading and a bullet list. The resulting HTML, styled by
 * GetStyle, is loaded into a WebView that becomes the dialog's content, with a single button that
 * dismisses it.
 */
package lt.cyriza.manopiniginelt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChangeLogDialog
{
    private static final String TAG = "ChangeLogDialog";
    private static final String CHANGELOG_XML = "changelog";
    private static final String TITLE_CHANGELOG = "title_changelog";

    private Activity fActivity;

    public ChangeLogDialog(Activity activity)
    {
        fActivity = activity;
    }

    /**
     * Returns the installed package's versionName, or an empty string if the package lookup fails,
     * which leaves the title with a trailing space.
     */
    private String GetAppVersion()
    {
        try
        {
            return fActivity.getPackageManager().getPackageInfo(fActivity.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Expects the parser on a release start tag, where the version attribute is read before any
     * advance. The loop runs until the first end tag not named change, which is the release's own
     * end tag, and leaves the parser there for the caller's next(). Example: a release with
     * version X and change texts A and B yields an h1 of the changelog_version text, a colon and
     * X, followed by a list with items A and B.
     */
    private String ParseReleaseTag(XmlResourceParser parser) throws XmlPullParserException, IOException
    {
        int event_type = parser.getEventType();

        String release_tag = "<h1>" + fActivity.getResources().getString(R.string.changelog_version) + ": " + parser.getAttributeValue(null, "version") + "</h1><ul>";

        while(event_type != XmlPullParser.END_TAG || parser.getName().equals("change"))
        {
            if(event_type == XmlPullParser.START_TAG && parser.getName().equals("change"))
            {
                // Moves onto the text node inside the change element before reading it; an empty
                // element has none and adds no item.
                if (parser.next() == XmlPullParser.TEXT) release_tag += "<li>" + parser.getText() + "</li>";
            }
            event_type = parser.next();
        }

        return release_tag + "</ul>";
    }

    private String GetHTMLChangelog(int xml_id, Resources resources)
    {
        String html_log = "<html><head>" + GetStyle() + "</head><body>";

        XmlResourceParser xml_resource = resources.getXml(xml_id);
        try
        {
            int event_type = xml_resource.getEventType();

            // Every release start tag anywhere in the document adds one block. On a parse or read
            // error, the error is logged and the HTML gathered so far is still closed off and
            // returned.
            while(event_type != XmlPullParser.END_DOCUMENT)
            {
                if(event_type == XmlPullParser.START_TAG && xml_resource.getName().equals("release"))
                    html_log += ParseReleaseTag(xml_resource);

                event_type = xml_resource.next();
            }
        }
        catch (XmlPullParserException e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        catch (IOException e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            // Runs in every case, so the parser is released even after an error.
            xml_resource.close();
        }

        return html_log + "</body></html>";
    }

    public void show()
    {
        // Get resources for this package
        String package_name = fActivity.getPackageName();
        Resources package_resources;
        try
        {
            package_resources = fActivity.getPackageManager().getResourcesForApplication(package_name);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return;
        }

        // The title string is found by name through this package's resources rather than through
        // an R constant.
        String title = package_resources.getString(
                package_resources.getIdentifier(
                        TITLE_CHANGELOG,
                        "string",
                        package_name)) + " " + GetAppVersion();

        String html_log = GetHTMLChangelog(package_resources.getIdentifier(CHANGELOG_XML, "xml", package_name), package_resources);

        String close_button = package_resources.getString(R.string.changelog_close);

        if(html_log.equals(""))
        {
            Toast.makeText(fActivity, R.string.changelog_failure, Toast.LENGTH_SHORT).show();
            return;
        }

        // Make web view
        WebView wv = new WebView(fActivity);
        // Loads the built string as HTML with utf-8 encoding and no base URL.
        wv.loadDataWithBaseURL(null, html_log, "text/html", "utf-8", null);

        // Build change log dialog
        new AlertDialog.Builder(fActivity)
                .setTitle(title)
                .setView(wv)
                .setPositiveButton(close_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    private String GetStyle()
    {
        return  "<style type=\"text/css\">" +
                "h1 { margin-left: 0px; font-size: 13pt; }" +
                "li { margin-left: 0px; font-size: 11pt;}" +
                "ul { padding-left: 30px;}</style>";
    }
}
