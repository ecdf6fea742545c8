/*
 * Runs shell commands and reads Android system properties by parsing getprop output. runCommand
 * gathers a process's stdout lines and then its stderr lines into one list. On its first call,
 * getSystemProperty uses runCommand to fill a static map, and every later lookup is answered from
 * that map. The map is built once per process, so properties that change afterwards are not seen.
 */
package com.dalmelia.lib.uitls;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shell.ProcessLauncher;

public abstract class ShellProperties {
    /**
     * Property name to value; null until the first getSystemProperty call.
     */
    private static Map propertyCache;

    public static ArrayList runCommand(String[] commands) {
        ArrayList results = new ArrayList();
        BufferedReader rd = null;
        InputStreamReader isr = null;
        BufferedReader ed = null;
        try {
            Process p = ProcessLauncher.start(commands);
            isr = new InputStreamReader(p.getInputStream());
            rd = new BufferedReader(isr);
            while (true) {
                String line = rd.readLine();
                if (line != null) {
                    results.add(line);
                } else {
                    // isr now points at the stderr reader, so the stdout reader is closed through
                    // rd instead.
                    isr = new InputStreamReader(p.getErrorStream());
                    ed = new BufferedReader(isr);
                    while (true) {
                        line = ed.readLine();
                        if (line != null) {
                            results.add(line);
                        } else {
                            if (isr != null) {
                                try {
                                    isr.close();
                                } catch (Throwable ignored) {
                                }
                            }
                            if (rd != null) {
                                try {
                                    rd.close();
                                } catch (Throwable ignored) {
                                }
                            }
                            if (ed != null) {
                                try {
                                    ed.close();
                                } catch (Throwable ignored) {
                                }
                            }
                            // The returned list holds all stdout lines first, then stderr lines,
                            // with nothing marking where one ends.
                            return results;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including the process not starting, closes the readers and returns the
            // lines read so far, which may be none.
            if (isr != null) {
                try {
                    isr.close();
                } catch (Throwable ignored) {
                }
            }
            if (rd != null) {
                try {
                    rd.close();
                } catch (Throwable ignored) {
                }
            }
            if (ed != null) {
                try {
                    ed.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return results;
    }

    public static String getSystemProperty(String key) {
        // A null or empty key returns "" without running getprop.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String result = "";
        try {
            String name = key.trim();
            // Once created, the map stays non-null even if getprop printed nothing, so the command
            // is never retried.
            if (propertyCache == null) {
                propertyCache = new HashMap();
                ArrayList results = runCommand(new String[]{"/system/bin/sh", "-c", "getprop"});
                if (results != null) {
                    if (results.size() > 0) {
                        // getprop prints lines of the form "[key]: [value]"
                        Pattern p = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]");
                        Iterator it = results.iterator();
                        while (it.hasNext()) {
                            // "[ro.build.type]: [user]" stores ro.build.type → user, and "[x]: []"
                            // stores an empty value; lines that don't match, such as stderr text,
                            // are skipped.
                            Matcher m = p.matcher((String) it.next());
                            if (m.find()) {
                                propertyCache.put(m.group(1), m.group(2));
                            }
                        }
                    }
                }
            }
            // Unknown names give "" rather than null.
            if (propertyCache.containsKey(name)) {
                result = (String) propertyCache.get(name);
            } else {
                result = "";
            }
            return result;
        } catch (Throwable e) {
            // On any exception the value assigned so far is returned, normally "".
            return result;
        }
    }
}
