/*
 * Builds a list of download options for one YouTube video and hands the chosen file to the system
 * DownloadManager. The video arrives as a serializable "VIDEO" argument, and onCreateView inflates
 * the layout once and forms a youtu.be link from its id. Extraction waits until the fragment is
 * first shown to the user: setUserVisibleHint calls doCall, which clears flag so later visibility
 * changes do not start it again. The extractor callback hides the progress bar and adds one
 * tappable row for each audio-only or 360p-and-up file that is not DASH. Tapping a row checks the
 * network, builds a shortened, sanitized file name and enqueues the download into the public
 * Downloads folder.
 */
package com.renvonor.ui.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.YouTubeVideoInfo;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;

public class YouTubeDownloadFragment extends Fragment {

    /**
     * Cached root view: it is inflated only while null, and every later onCreateView call returns
     * the same instance, so the rows added by the extractor are kept.
     */
    private View mContentView;
    private String ytLink = "";

    View child;
    private LinearLayout mainLayout;
    private ProgressBar mainProgressBar;
    YouTubeVideoInfo videoInfo;

    /**
     * Stays true until the first extraction starts; doCall sets it to false, so setUserVisibleHint
     * triggers extraction only on the first visible call.
     */
    boolean flag = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_youtube_video_download, container, false);
            ButterKnife.bind(this, mContentView);

            if (getArguments() != null) {
                videoInfo = (YouTubeVideoInfo) getArguments().getSerializable("VIDEO");
                // ytLink belongs to this instance and holds the link to this fragment's video.
                ytLink = " https://youtu.be/" + videoInfo.getId();
            }

            mainLayout = (LinearLayout) mContentView.findViewById(R.id.main_layout);
            mainProgressBar = (ProgressBar) mContentView.findViewById(R.id.prgrBar);

            // Shows a toast when the link matches neither the short "://youtu.be/" form nor the
            // "youtube.com/watch?v=" form, but setup continues. A link built from an argument
            // contains "://youtu.be/" and passes; with no arguments ytLink stays "" and the toast
            // appears.
            if (ytLink == null || (!ytLink.contains("://youtu.be/") && !ytLink.contains("youtube.com/watch?v="))) {
                Toast toast = Toast.makeText(getContext(), "Invalid video link", Toast.LENGTH_LONG);
                toast.show();
            }
        }

        return mContentView;
    }

    private void getYoutubeDownloadUrl(String youtubeLink) {
        new YouTubeExtractor(getActivity()) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                // Hidden before the null check so the spinner goes away on failure as well as on
                // success.
                mainProgressBar.setVisibility(View.GONE);
                if (ytFiles == null) {
                    // Something went wrong we got no urls. Always check this.
                    try {
                        Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        // Closes the host activity when no files came back; the catch logs instead
                        // of crashing if the fragment has already lost its context or activity.
                        getActivity().finish();
                    } catch (NullPointerException npe) {
                        Logger.e(npe.toString());
                    }
                    return;
                }
                // Iterate over itags
                for (int i = 0, itag; i < ytFiles.size(); i++) {
                    itag = ytFiles.keyAt(i);
                    // ytFile represents one file with its url and meta data
                    YtFile ytFile = ytFiles.get(itag);

                    // height -1 indicates that the file is audio-only
                    if (ytFile.getFormat().getHeight() == -1 || ytFile.getFormat().getHeight() >= 360) {
                        try {
                            // A failure while adding one row is logged, so the remaining formats
                            // still get rows.
                            addButtonToMainLayout(vMeta.getTitle(), ytFile);
                        } catch (NullPointerException npe) {
                            Logger.e(npe.toString());
                        } catch (Exception e) {
                            Logger.e(e.toString());
                        }
                    }
                }
            }
        }.extract(youtubeLink, false, false);
    }

    /**
     * Adds a new button to the main LinearLayout. The button text and functionality depends on the parameters.
     *
     * @param ytfile contains file url and meta information
     */
    private void addButtonToMainLayout(final String videoTitle, final YtFile ytfile) throws Exception {
        // Display some buttons and bind it to the file URL
            String btnText;

            // Row label: audio-only files read like "Audio 128 kbit/s", video files like "720p".
            if (ytfile.getFormat().getHeight() == -1) {
                btnText = "Audio " + ytfile.getFormat().getAudioBitrate() + " kbit/s";
            } else {
                btnText = ytfile.getFormat().getHeight() + "p";
            }
            btnText += (ytfile.getFormat().isDashContainer() ? " dash" : "");

            if (ytfile.getFormat().isDashContainer()) {
                // DASH streams get no entry
            } else {
                final LinearLayout click;
                // Each row is inflated without a parent and appended to mainLayout. The click
                // listener uses the final local click and the captured title and file, so every
                // row keeps its own file even though child is overwritten.
                child = getActivity().getLayoutInflater().inflate(R.layout.youtube_download_item, null);
                TextView v_size = (TextView) child.findViewById(R.id.v_size);
                v_size.setText(btnText);
                click = (LinearLayout) child.findViewById(R.id.large);
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (PhoneUtil.isNetworkAvailable(getActivity())) {
                            // Disables the tapped row so the same format cannot be enqueued twice.
                            click.setEnabled(false);
                            Snackbar snackbar = Snackbar.make(mainLayout, "Downloading...", 5);
                            Toast toast = Toast.makeText(getContext(), "Downloading...", Toast.LENGTH_LONG);
                            toast.show();
                            String filename;
                            // The title is cut to 55 characters before the extension is added: a
                            // 70-character title becomes its first 55 characters plus ".mp4". The
                            // characters \ > < " | * ? % : # / are then removed, so the final name
                            // can be shorter than 55 characters.
                            if (videoTitle.length() > 55) {
                                filename = videoTitle.substring(0, 55) + "." + ytfile.getFormat().getExt();
                            } else {
                                filename = videoTitle + "." + ytfile.getFormat().getExt();
                            }
                            filename = filename.replaceAll("\\\\|>|<|\"|\\||\\*|\\?|%|:|#|/", "");
                            // The full, untrimmed title is used for the notification; only the
                            // sanitized name is used for the file path.
                            downloadFromUrl(ytfile.getUrl(), videoTitle, filename);

                        } else {
                            Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                mainLayout.addView(child);
            }
    }

    /**
     * Queues the URL with the system DownloadManager, which does the transfer outside the
     * fragment. It shows a notification that remains after completion, lets the media scanner
     * index the file, and saves it under the public Downloads directory as fileName. getActivity()
     * must be non-null here.
     */
    private void downloadFromUrl(String youtubeDlUrl, String downloadTitle, String fileName) {
        Uri uri = Uri.parse(youtubeDlUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle(downloadTitle);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        request.setVisibleInDownloadsUi(true);

        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && flag) {
            doCall();
        }
    }

    void doCall() {
        // The flag is cleared before the asynchronous extraction starts, so a second visibility
        // call made meanwhile does not start another one.
        flag = false;
        getYoutubeDownloadUrl(ytLink);
    }
}
