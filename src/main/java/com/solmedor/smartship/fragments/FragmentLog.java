/*
 * Shows the last lines of the newest .txt file in the logs directory as a scrolling list. Reading
 * runs on a LogReaderThread: requestRead posts a message to a handler on that thread's looper, and
 * readLog does the file work there. The lines are posted back through a handler made on the thread
 * that ran setupRecyclerView, where the listener swaps in a new adapter. One read is queued as
 * soon as the looper is ready, and the refresh button queues more.
 */
package com.solmedor.smartship.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmedor.smartship.R;
import com.solmedor.smartship.Settings;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.input.ReversedLinesFileReader;

public class FragmentLog extends Fragment {
    private static final String TAG = "FragmentLog";

    private RecyclerView mRecyclerView;
    private LogReaderThread mReaderThread;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_log, container, false);
        setupRecyclerView(view);

        Button refreshButton = view.findViewById(R.id.button_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queues a read on the worker thread; the list changes only when that read finds
                // at least one line.
                mReaderThread.requestRead();
            }
        });

        return view;
    }

    private void setupRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The no-arg Handler binds to the calling thread's looper, here the main thread running
        // onCreateView, so results reach the views on that thread.
        Handler handler = new Handler();
        mReaderThread = new LogReaderThread(handler);
        mReaderThread.setLogReaderListener(new LogReaderThread.LogReaderListener() {
            @Override
            public void onRead(List<String> lines) {
                setupAdapter(lines);
            }
        });
        mReaderThread.start();
        // getLooper() waits until the new thread has created its looper; the returned value is not
        // kept.
        mReaderThread.getLooper();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Stops the reader's looper, and read requests still queued are dropped. onCreateView
        // starts a new reader when the view is made again.
        mReaderThread.quit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setupAdapter(List<String> lines) {
        // The result arrives through a posted message and may land after the fragment is detached,
        // so the adapter is set only while the fragment is added.
        if (isAdded()) {
            // Each read brings a new adapter that replaces the whole list, using the reader's list
            // object as it is.
            LogViewerAdapter adapter = new LogViewerAdapter(lines);
            mRecyclerView.setAdapter(adapter);
        }
    }

    private class LineViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;
        public LineViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cast needs every item view to be a TextView, which onCreateViewHolder ensures.
            mTextView = (TextView) itemView;
        }

        public void bindText(String text)  {
            mTextView.setText(text);
        }
    }

    private class LogViewerAdapter extends RecyclerView.Adapter<LineViewHolder> {
        private List<String> mLines;

        public LogViewerAdapter(List<String> lines) {
            mLines = lines;
        }

        @NonNull
        @Override
        public LineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(getActivity());
            return new LineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LineViewHolder holder, int position) {
            holder.bindText(mLines.get(position));
        }

        @Override
        public int getItemCount() {
            return mLines.size();
        }
    }

    private static class LogReaderThread extends HandlerThread {
        private static final String TAG = "LogReaderThread";
        private static final int MESSAGE_REFRESH = 0;

        private boolean mHasQuit = false;
        private Handler mRequestHandler;
        private Handler mResponseHandler;
        LogReaderListener mReaderListener;

        public LogReaderThread(Handler responseHandler) {
            super(TAG);
            mResponseHandler = responseHandler;
        }

        public void setLogReaderListener(LogReaderListener listener) {
            mReaderListener = listener;
        }

        @Override
        protected void onLooperPrepared() {
            // Created inside onLooperPrepared, so the no-arg Handler binds to this worker thread's
            // looper and readLog runs off the main thread.
            mRequestHandler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    if (msg.what == MESSAGE_REFRESH) {
                        readLog();
                    }
                }
            };
            // Queues the first read so the log appears without pressing refresh.
            requestRead();
        }

        @Override
        public boolean quit() {
            mHasQuit = true;
            return super.quit();
        }

        public void requestRead() {
            mRequestHandler.obtainMessage(MESSAGE_REFRESH).sendToTarget();
        }

        private void readLog() {
            File file = findLatestLogFile();
            if (file == null) {
                return;
            }
            ReversedLinesFileReader reader;
            try {
                // Reads the file backwards in 4096-byte blocks as UTF-8, returning lines from the
                // last one towards the first.
                reader = new ReversedLinesFileReader(file, 4096, "UTF-8");
            } catch (IOException exception) {
                Log.d(TAG, exception.getMessage());
                exception.printStackTrace();
                return;
            }

            // Read up to the last 300 lines, keeping them in file order.
            List<String> lines = new ArrayList<>();
            int numberOfLines = 300;
            for (int i = 0; i < numberOfLines; ++i) {
                try {
                    String line = reader.readLine();
                    if (line != null) {
                        // Inserting at index 0 undoes the reverse order: for a file ending a, b, c
                        // the reader yields c, b, a and the list becomes [a, b, c].
                        lines.add(0, line);
                    } else {
                        break;
                    }
                } catch (IOException exception) {
                    // A read error stops the loop but keeps the lines already collected.
                    break;
                }
            }
            try {
                reader.close();
            } catch (IOException exception) {
                Log.d(TAG, exception.getMessage());
            }

            // An empty result posts nothing, so the list keeps what it showed before.
            if (!lines.isEmpty()) {
                mResponseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mReaderListener.onRead(lines);
                    }
                });
            }
        }

        private File findLatestLogFile() {
            File dir = Settings.getLogsDir();
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".txt");
                }
            });

            // listFiles returns null when the directory is missing or cannot be read; that and an
            // empty match both mean there is nothing to show.
            if (files == null || files.length == 0) {
                return null;
            }

            File latestFile = files[0];
            for (int i = 1; i < files.length; ++ i) {
                // The strict comparison keeps the earlier file in listing order when two files
                // have the same modification time.
                if (files[i].lastModified() > latestFile.lastModified()) {
                    latestFile = files[i];
                }
            }
            return latestFile;
        }

        public interface LogReaderListener {
            void onRead(List<String> lines);
        }
    }
}
