/*
 * Checks download bookkeeping without a network. It covers how a size is split into byte ranges
 * stored as records, and how a range's progress reaches those records only when flushed. It also
 * covers how the service rebuilds a task's size and progress from the records, and the retry
 * back-off schedule. In the first test each step reads the records the previous step left: range
 * creation, a buffered write, then the service's recount.
 */
package com.huawei.appsupport.download;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.huawei.appsupport.download.subtask.BufferedRandomAccessFile;
import com.huawei.appsupport.download.subtask.SubTaskModel;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the downloads rest on: ranges, resume offsets, retry delays. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Test
    public void rangesSplitBackToBackAndResumeWhereTheWrittenDataEnds() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        DownloadTask task = new DownloadTask(app);
        task.resourceId = "R1";
        task.fileName = "a.bin";
        task.filePath = new File(app.getFilesDir(), "dl").getPath();
        task.totalSize = 1500;
        Downloader downloader = new Downloader(app, task);
        downloader.createThreadFile();
        // 1000 bytes over 3 ranges from offset 0: 1000 / 3 = 333, giving 0-332 and 333-665, and
        // the last range takes the remainder up to 999.
        downloader.createSubThread(1000, 3, 0, false);
        // a later split of 500 bytes from offset 1000, as a running range hands off its tail
        downloader.createSubThread(500, 1, 1000, false);
        FileOperate records = new FileOperate(Downloader.getSubOperateFile(task));
        List<SubTaskModel> ranges = records.querySubTaskTodo();
        long[][] expected = {{0, 332}, {333, 665}, {666, 999}, {1000, 1499}};
        assertEquals(4, ranges.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], ranges.get(i).getStartPos());
            assertEquals(expected[i][0], ranges.get(i).getCurrPos());
            assertEquals(expected[i][1], ranges.get(i).getEndPos());
        }

        // range 2 writes 100 bytes: recorded only once they are on disk
        BufferedRandomAccessFile out = new BufferedRandomAccessFile(new File(task.filePath, "a.bin.dstmp"), 2,
                records.getFileName(), 333);
        out.seek(333);
        out.write(new byte[100], 0, 100);
        assertEquals(333, records.getCurrPos(2));
        // Flushing moves record 2, the range that starts at 333, from 333 to 333 + 100 = 433; the
        // write alone left it unchanged.
        out.updateProgress();
        assertEquals(433, records.getCurrPos(2));
        out.close();
        records.close();

        // The service is built but not created; resumeSize alone sums the written bytes from the
        // records. Only range 2 moved, by 100, so 1500 - 100 = 1400 remain.
        Robolectric.buildService(DownloadService.class).get().resumeSize(task);
        assertEquals(100, task.currentSize);
        assertEquals(66, task.progress);
        assertEquals(1400, downloader.remainingDownloads());
    }

    @Test
    public void retriesWaitLongerAfterEachFailureUpToHalfAMinute() {
        // Each delay doubles from 500 ms and is capped: 16000 would double to 32000, so the last
        // two stay at 30000.
        long[] delays = {0, 500, 1000, 2000, 4000, 8000, 16000, 30000, 30000};
        for (int failures = 0; failures < delays.length; failures++) {
            assertEquals(delays[failures], DownloadUtil.nextAction(failures));
        }
    }
}
