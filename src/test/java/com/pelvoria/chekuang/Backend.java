package com.pelvoria.chekuang;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvoria.chekuang.util.ThreadPoolDo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Test helper: the backend stand-in in stubs/backend, started once per test run as its own process,
 * with the app's setting (system property chekuang.backend) pointed at it. Where the property is
 * already given, that running stand-in is used instead.
 */
public final class Backend
{
    private static final List<String> LOG = new ArrayList<>();
    private static final Set<Integer> SMS_TAKEN = new HashSet<>();
    private static String base;

    private Backend()
    {
    }

    public static synchronized String start() throws Exception
    {
        if (base == null)
        {
            base = System.getProperty("chekuang.backend");
        }
        if (base == null)
        {
            Process process = new ProcessBuilder("java", "stubs/backend/BackendStub.java", "0")
                    .redirectErrorStream(true).start();
            final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String first = out.readLine();
            if (first == null || !first.startsWith("BackendStub listening on "))
            {
                throw new IllegalStateException("backend stand-in did not start: " + first);
            }
            base = first.substring("BackendStub listening on ".length()).trim();
            Thread reader = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String line;
                        while ((line = out.readLine()) != null)
                        {
                            synchronized (LOG)
                            {
                                LOG.add(line);
                            }
                        }
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            };
            reader.setDaemon(true);
            reader.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        }
        System.setProperty("chekuang.backend", base);
        return base;
    }

    /** The newest SMS code that the stand-in logged for this number since the last one handed out. */
    public static String smsCode(final String mobile) throws Exception
    {
        final String[] code = new String[1];
        waitFor(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                synchronized (LOG)
                {
                    for (int i = 0; i < LOG.size(); i++)
                    {
                        if (LOG.get(i).startsWith("SMS " + mobile + " ") && SMS_TAKEN.add(i))
                        {
                            code[0] = LOG.get(i).substring(LOG.get(i).lastIndexOf(' ') + 1);
                        }
                    }
                }
                return code[0] != null;
            }
        });
        return code[0];
    }

    /** The stand-in's log lines so far that start with the prefix, oldest first. */
    public static List<String> lines(String prefix)
    {
        List<String> found = new ArrayList<>();
        synchronized (LOG)
        {
            for (String line : LOG)
            {
                if (line.startsWith(prefix))
                {
                    found.add(line);
                }
            }
        }
        return found;
    }

    /** Calls the stand-in directly, as an outside party (the payment provider) would. */
    public static String post(String path, String... keyValues) throws Exception
    {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2)
        {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = conn.getOutputStream())
        {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(conn.getInputStream(), "UTF-8"))
        {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Sends the request with a handler on the main looper and waits for its first reply. */
    public static Message reply(Consumer<Handler> request) throws Exception
    {
        final Message[] reply = new Message[1];
        request.accept(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                reply[0] = Message.obtain(msg);
            }
        });
        waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /** Runs the step with the app's setting pointed at a closed port, as though the backend were out of reach. */
    public static <T> T unreachable(Callable<T> step) throws Exception
    {
        String base = start();
        System.setProperty("chekuang.backend", "http://localhost:1");
        try
        {
            return step.call();
        }
        finally
        {
            System.setProperty("chekuang.backend", base);
        }
    }

    /**
     * ThreadPoolDo runs at most 4 requests at once, first come first served: once 4 tasks given now
     * all run together, every earlier request has answered.
     */
    public static void finishEarlierRequests() throws Exception
    {
        final CountDownLatch running = new CountDownLatch(4);
        final CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < 4; i++)
        {
            ThreadPoolDo.getInstance().executeThread(new Thread()
            {
                @Override
                public void run()
                {
                    running.countDown();
                    try
                    {
                        release.await();
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                }
            });
        }
        if (!running.await(30, TimeUnit.SECONDS))
        {
            throw new AssertionError("earlier requests still running");
        }
        release.countDown();
        Screen.idle();
    }

    /** Runs the main looper until the condition holds: the app's requests answer on worker threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 15000;
        while (true)
        {
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                Screen.idle();
            }
            if (condition.call())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}
