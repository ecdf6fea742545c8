package app.cast2;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.filetype.FileTypeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import casting.CastUrlHelper;

/**
 * The local HTTP server the Cast receiver reads from while a session lasts: the files that
 * CastUrlHelper handed out (media and posters, with byte ranges) and the playing item's two
 * subtitle tracks as WebVTT.
 */
public class CastPositionTracker {
    private static volatile int port;
    private ServerSocket serverSocket;

    public static int getPort() {
        return port;
    }

    public static String getSub1ContentId() {
        return CastUrlHelper.buildSubtitleUrl(1);
    }

    public static String getSub2ContentId() {
        return CastUrlHelper.buildSubtitleUrl(2);
    }

    public synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        try {
            serverSocket = new ServerSocket(0);
            port = serverSocket.getLocalPort();
            ServerSocket socket = serverSocket;
            Thread thread = new Thread(() -> acceptLoop(socket), "cast-server");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            SLogger.e("start cast server error", e);
        }
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        serverSocket = null;
        port = 0;
    }

    private void acceptLoop(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread thread = new Thread(() -> serve(client), "cast-server-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static File resolve(String path) {
        if (path.startsWith("/sub/")) {
            MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
            if (item == null) {
                return null;
            }
            MediaPlayer.SubtitleIndex index = path.startsWith("/sub/2")
                    ? MediaPlayer.SubtitleIndex.SUB2 : MediaPlayer.SubtitleIndex.SUB1;
            return MediaPlayer.getSubtitleFile(Framework.getContext(), item, index);
        }
        String local = CastUrlHelper.getLocalPath(path);
        return local == null ? null : new File(local);
    }

    private static void serve(Socket client) {
        try (Socket s = client; OutputStream out = s.getOutputStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            long rangeStart = -1;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                String lower = line.toLowerCase();
                if (lower.startsWith("range: bytes=")) {
                    String from = lower.substring(13).split("-")[0].trim();
                    rangeStart = from.isEmpty() ? -1 : Long.parseLong(from);
                }
            }
            String[] parts = requestLine.split(" ");
            String path = parts.length > 1 ? parts[1].split("\\?")[0] : "/";
            File file = resolve(path);
            if (file == null || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            String type = path.startsWith("/sub/") ? "text/vtt" : FileTypeUtils.getMimeType(file.getPath());
            long length = file.length();
            long start = rangeStart >= 0 && rangeStart < length ? rangeStart : 0;
            StringBuilder head = new StringBuilder(rangeStart >= 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n");
            head.append("Content-Length: ").append(length - start).append("\r\n");
            if (rangeStart >= 0) {
                head.append("Content-Range: bytes ").append(start).append('-').append(length - 1).append('/').append(length).append("\r\n");
            }
            head.append("Accept-Ranges: bytes\r\nAccess-Control-Allow-Origin: *\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if ("HEAD".equals(parts[0])) {
                return;
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                in.seek(start);
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | RuntimeException e) {
            SLogger.d("cast server request ended: " + e.getMessage());
        }
    }
}
