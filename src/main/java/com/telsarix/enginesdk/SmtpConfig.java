package com.telsarix.enginesdk;

import android.content.Context;

import java.io.File;

/**
 * Holds the mail settings used to send a report, plus the directory where temporary files are
 * staged.
 */
public class SmtpConfig {
    public final String appName;
    public final String host;
    public final String sender;
    public final String password;
    public final String recipient;
    public final String subject;
    public final String body;
    public final String tempDirPath;
    public final String tempDirName = "smtp_temp";

    public SmtpConfig(String appName, String host, String tempDirPath,
                      String sender, String password, String subject, String body,
                      String recipient){
        this.appName = appName;
        this.host = host;
        this.tempDirPath = tempDirPath;
        this.sender = sender;
        this.password = password;
        this.subject = subject;
        this.body = body;
        this.recipient = recipient;

    }

    /**
     * The app name is read from the application label, and the temporary directory is always a
     * "smtp_temp" subfolder of basePath.
     */
    public SmtpConfig(Context context, String host, String basePath,
                      String sender, String password, String subject, String body,
                      String recipient){
        this.appName = (String)context.getApplicationInfo().loadLabel(context.getPackageManager());
        this.host = host;
        this.tempDirPath = basePath + File.separator + tempDirName;

        //make tempDir when this is not exist.
        File tempDir = new File(this.tempDirPath);
        // The result of mkdirs is ignored, so an existing folder or a failure both go through
        // without error.
        tempDir.mkdirs();

        this.sender = sender;
        this.password = password;

        this.subject = subject;
        this.body = body;

        this.recipient = recipient;
    }

    /**
     * The setters return the builder so calls can be chained. Subject, body and recipient may stay
     * null.
     */
    public static class Builder {
        public Context context = null;

        public String host;
        public String username;
        public String sender;
        public String password;
        public String recipient;
        public String subject = null;
        public String body = null;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setRecipient(String recipient) {
            this.recipient = recipient;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setSender(String sender) {
            this.sender = sender;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public SmtpConfig build() {
            // The context, host, username, sender and password are required. Any one of them being
            // null stops the build here.
            if (context == null || host == null
                    || username == null || sender == null
                    || password == null) {
                throw new IllegalStateException("Insufficient Properties.");
            }

            // The app cache directory is passed into the basePath slot, so it becomes the parent
            // directory of "smtp_temp".
            return new SmtpConfig(context, host, context.getCacheDir().getAbsolutePath(),
                    sender, password, subject, body, recipient);
        }
    }
}
