// Stand-in for the video cache library's HttpProxyCacheServer (built by its Builder), which is
// not served. A small working replacement: a server on 127.0.0.1 that fetches the media
// for the player, keeps it in the cache folder within the file-count and byte limits (the least
// recently used files go first) and hands back a file URL once a media file is kept whole.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {
    private static final String TAG = "VideoProxyCache";
    private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d+)-");

    private final File dir;
    private final int maxCount;
    private final long maxSize;
    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "video-proxy-client");
        thread.setDaemon(true);
        return thread;
    });

    private HttpProxyCacheServer(File dir, int maxCount, long maxSize) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Can't create cache folder " + dir);
        }
        this.dir = dir;
        this.maxCount = maxCount;
        this.maxSize = maxSize;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("Error starting local proxy server", e);
        }
        Thread acceptor = new Thread(this::acceptLoop, "video-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The URL the player should open: a file URL when the media is kept whole, a URL on the local
     * server while it is not, the plain URL when the server has stopped.
     */
    public String getProxyUrl(String url) {
        File kept = fileFor(url);
        if (kept.exists()) {
            kept.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(kept).toString();
        }
        // The library pings its own server before handing out a proxy URL and returns the plain
        // URL when the ping fails. This stub only checks that its socket is still open.
        if (serverSocket.isClosed()) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                pool.submit(() -> serve(socket));
            } catch (IOException e) {
                Log.w(TAG, "accept failed", e);
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null || requestLine.split(" ").length < 2) {
                return;
            }
            long offset = 0;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                Matcher m = RANGE.matcher(line);
                if (m.find()) {
                    offset = Long.parseLong(m.group(1));
                }
            }
            String url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            File kept = fileFor(url);
            if (kept.exists()) {
                kept.setLastModified(System.currentTimeMillis());
                serveFile(kept, offset, guessMime(url), socket.getOutputStream());
            } else {
                fetch(url, kept, offset, socket.getOutputStream());
            }
        } catch (IOException e) {
            Log.w(TAG, "request failed: " + e);
        }
    }

    private void serveFile(File file, long offset, String mime, OutputStream out) throws IOException {
        long length = file.length();
        writeHeaders(out, offset, length, mime);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(offset);
            byte[] buffer = new byte[16 * 1024];
            for (int n; (n = raf.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        out.flush();
    }

    /**
     * Relays the origin's answer to the player from offset. When the origin sends the whole file
     * it is also written to a part file that becomes the kept file once it is whole; a part sent
     * from an offset is relayed only.
     */
    private void fetch(String url, File target, long offset, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) {
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            out.write(("HTTP/1.1 " + code + " ERROR\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            conn.disconnect();
            return;
        }
        boolean whole = code == 200;
        long start = whole ? 0 : offset;
        long bodyLength = conn.getContentLengthLong();
        String mime = conn.getContentType() != null ? conn.getContentType() : guessMime(url);
        writeHeaders(out, offset, bodyLength < 0 ? -1 : start + bodyLength, mime);
        File part = whole ? File.createTempFile(target.getName(), ".download", dir) : null;
        long position = start;
        try (InputStream body = conn.getInputStream();
             OutputStream save = part != null ? new FileOutputStream(part) : null) {
            byte[] buffer = new byte[16 * 1024];
            for (int n; (n = body.read(buffer)) != -1; position += n) {
                if (save != null) {
                    save.write(buffer, 0, n);
                }
                int skip = (int) Math.max(0, Math.min(n, offset - position));
                out.write(buffer, skip, n - skip);
            }
            out.flush();
        } finally {
            conn.disconnect();
            if (part != null) {
                if ((bodyLength < 0 || position == bodyLength) && (target.exists() || part.renameTo(target))) {
                    trim();
                }
                part.delete();
            }
        }
    }

    private static void writeHeaders(OutputStream out, long offset, long length, String mime) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        sb.append("Accept-Ranges: bytes\r\n");
        if (length >= 0) {
            sb.append("Content-Length: ").append(length - offset).append("\r\n");
            if (offset > 0) {
                sb.append("Content-Range: bytes ").append(offset).append('-').append(length - 1).append('/').append(length).append("\r\n");
            }
        }
        sb.append("Content-Type: ").append(mime).append("\r\nConnection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Deletes the least recently used kept files until both limits hold.
     */
    private synchronized void trim() {
        File[] files = dir.listFiles(file -> file.isFile() && !file.getName().endsWith(".download"));
        if (files == null) {
            return;
        }
        Arrays.sort(files, (x, y) -> Long.compare(x.lastModified(), y.lastModified()));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        int count = files.length;
        for (int i = 0; i < files.length && (count > maxCount || total > maxSize); i++) {
            long length = files[i].length();
            if (files[i].delete()) {
                count--;
                total -= length;
            }
        }
    }

    /**
     * The kept file of a URL: the MD5 of the URL plus the URL's extension.
     */
    private File fileFor(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String ext = dot >= 0 && path.length() - dot <= 5 ? path.substring(dot) : "";
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%032x", new BigInteger(1, md5)) + ext);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String guessMime(String url) {
        String name = url.toLowerCase();
        if (name.contains(".mp4")) {
            return "video/mp4";
        }
        return name.contains(".webm") ? "video/webm" : "application/octet-stream";
    }

    public static class Builder {
        private File cacheDir;
        private int maxCount = Integer.MAX_VALUE;
        private long maxSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            this.cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File dir) {
            this.cacheDir = dir;
            return this;
        }

        /**
         * In this stub the count limit applies alongside the size limit, and trim deletes files
         * until both hold. In the library, this setter and maxCacheSize each replace the
         * disk-usage policy, so only the last one called applies.
         */
        public Builder maxCacheFilesCount(int count) {
            this.maxCount = count;
            return this;
        }

        public Builder maxCacheSize(long bytes) {
            this.maxSize = bytes;
            return this;
        }

        /**
         * Starts the server; throws IllegalStateException when the folder can't be made or the
         * server can't start.
         */
        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir, maxCount, maxSize);
        }
    }
}
