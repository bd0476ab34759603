/*
 * Submits one user feedback report as a multipart/form-data POST over HTTPS and tells the listener
 * the outcome: 0 for success, 1 for any failure. It gathers details from the bound device, the
 * build, the push preferences and the feedback info, and writes them as form fields through
 * UploadFile. It can add a log file and images, then closes the body with the end field. The whole
 * response is read as text and parsed by SubmitFeedbackResponse. All network work blocks and runs
 * on the caller's thread.
 */
package com.huawei.gateway.feedback;

import android.content.Context;
import android.os.Build;

import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.feedback.bean.SubmitFeedbackResponse;
import com.huawei.gateway.feedback.common.FeedbackConstants;
import com.huawei.gateway.feedback.model.FeedbackBaseInfo;
import com.huawei.gateway.feedback.util.CommonUtils;
import com.huawei.gateway.util.LogUtil;
import com.huawei.gateway.util.PreUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class Feedback
{

  private static final String TAG = "Feedback";

  private Feedback()
  {
  }

  public static void addFeedback(FeedbackBaseInfo baseInfo, FeedbackManager.OnSubmitStateListener listener)
  {
    Context context = GatewyApplication.getInstance().getApplicationContext();
    DataOutputStream dos = null;
    InputStream is = null;
    String response;
    try
    {
      // This system property and the two default setters below apply to the whole process, not
      // just this request.
      System.setProperty("http.keepAlive", "false");
      URL url = new URL("https://feedback.example:443/osg/feedbackAction!addQuestion.htm");
      SSLSocketFactory sf = new SSLSocketFactoryExecutor().getSSLSocketFactory();
      HttpsURLConnection.setDefaultHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
      HttpsURLConnection.setDefaultSSLSocketFactory(sf);
      HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
      urlConnection.setRequestMethod("POST");
      urlConnection.setDoOutput(true);
      urlConnection.setDoInput(true);
      urlConnection.setUseCaches(false);
      urlConnection.setRequestProperty("Connection", "keep-alive");
      urlConnection.setRequestProperty("Charset", "UTF-8");
      // Under the multipart format, every part separator written to the body must use the boundary
      // declared in this header.
      urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=---------------------------40612316912668");
      // 120000 ms gives two minutes each for connecting and for reading.
      urlConnection.setConnectTimeout(120000);
      urlConnection.setReadTimeout(120000);
      urlConnection.connect();
      Device bindedDevice = DeviceManager.getInstance().getBindDevice();
      dos = new DataOutputStream(urlConnection.getOutputStream());
      // Without a bound device or its info the name stays empty, and deviceType carries only the
      // fixed prefix.
      String deviceName = "";
      if ((bindedDevice != null) && (bindedDevice.info != null))
      {
        deviceName = bindedDevice.info.DeviceName;
      }
      UploadFile.addFormField("deviceType", "RuMate-" + deviceName, dos);
      String gatewayVersion = "";
      if (bindedDevice != null)
      {
        gatewayVersion = bindedDevice.getSoftwareVersion();
      }
      // With no bound device the value ends in "device:" followed by nothing.
      UploadFile.addFormField("sysVersion", "phone:" + Build.DISPLAY + ";" + "device:" + gatewayVersion, dos);
      UploadFile.addFormField("deviceID", CommonUtils.getIMEI(), dos);
      UploadFile.addFormField("deviceToken",
          PreUtil.PushPreferences.getPushPreferences(GatewyApplication.getInstance()).getDeviceToken(), dos);
      UploadFile.addFormField("contactAddress", baseInfo.getEmail(), dos);
      UploadFile.addFormField("question", baseInfo.getContent(), dos);
      UploadFile.addFormField("questionType", FeedbackConstants.getTypeTitle(context, baseInfo.getType()), dos);
      if (baseInfo.isLogcat())
      {
        String file = baseInfo.getLogFilePath();
        LogUtil.d(TAG, "file ======>> " + file);
        // A missing log file aborts the submission with result 1; the finally block still closes
        // the streams already opened.
        if (!new File(file).exists())
        {
          if (listener != null)
          {
            listener.onSubmitFinish(1);
          }
          return;
        }
        UploadFile.addLogField(dos, file);
      }
      List<String> images = baseInfo.getImages();
      if ((images != null) && (!images.isEmpty()))
        UploadFile.addImagesField(dos, images);
      UploadFile.addFormField("versionID", "2.0", dos);
      UploadFile.addEndField(dos);
      dos.flush();
      is = urlConnection.getInputStream();
      StringBuffer sb = new StringBuffer();
      byte[] buffer = new byte[1024];
      while (true)
      {
        int readCount = is.read(buffer);
        if (-1 == readCount)
          break;
        // The loop reads in 1024-byte chunks until read returns -1, and each chunk is decoded as
        // UTF-8.
        sb.append(new String(buffer, 0, readCount, "utf-8"));
      }
      response = sb.toString();
      LogUtil.d(TAG, "response = " + response);
    }
    catch (IOException e)
    {
      CommonUtils.logException(e, TAG);
      if (listener != null)
      {
        listener.onSubmitFinish(1);
      }
      return;
    }
    catch (Exception e)
    {
      CommonUtils.logException(e, TAG);
      if (listener != null)
      {
        listener.onSubmitFinish(1);
      }
      return;
    }
    finally
    {
      // Runs on every exit, including the early returns, and closes the input stream before the
      // output stream.
      CommonUtils.close(is, TAG);
      CommonUtils.closeDataOutputStream(dos, TAG);
    }
    if (response != null)
    {
      LogUtil.d(TAG, "response: " + response);
    }
    SubmitFeedbackResponse rsp = new SubmitFeedbackResponse();
    // Success needs both a parse result of 0 and a status of 0; anything else is reported as 1.
    if ((rsp.parse(response) == 0) && (rsp.getStatus() == 0))
    {
      if (listener != null)
      {
        listener.onSubmitFinish(0);
      }
      return;
    }
    if (listener != null)
    {
      listener.onSubmitFinish(1);
    }
  }
}
