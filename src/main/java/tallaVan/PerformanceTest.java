/*
 * Runs a repaint-driven graphics benchmark on a draft document. performPerformanceTest opens a
 * template, shows a progress window, queues eight test cases that each set rendering hints and a
 * view, and installs a Profiler repaint hook. Each callback through that hook reaches
 * repaintCompleted(), which either forces another regen for the current case or, once its count is
 * used up, writes that case's Profiler statistics and starts the next one. When the queue is
 * empty, the two text sections are joined into a report shown in the progress window. All state is
 * static and shared by these steps, and configureGraphics() lets painting code apply the active
 * case's hints.
 */
package tallaVan;

import jApp.Application;
import jApp.Document;
import jApp.DocumentView;
import jApp.DocumentWindow;
import jApp.PartFactory;
import jApp.PerformanceKey;
import jApp.Point2d;
import jApp.Profiler;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * All fields are static, so one run exists at a time; a new performPerformanceTest call overwrites
 * them, and cleanUp() or cancel() clears them.
 */
public class PerformanceTest {

    /**
     * Repaints still to force for the current case; zero means the next repaintCompleted() call
     * finishes the case and moves on.
     */
    private static int m_Count;
    /**
     * Running total of counted repaints across all cases, fed to the progress bar, whose maximum
     * is the sum of all case counts.
     */
    private static int m_Progress;
    private static JProgressBar m_ProgressBar;
    private static DraftView m_View;
    private static JFrame m_ProgressWnd;
    /**
     * Pending cases, taken from the head in the order they were added; an empty queue at a case
     * boundary triggers the report.
     */
    private static LinkedList<TestCase> m_TestCases = new LinkedList<TestCase>();
    /**
     * The running case, or null before the first case, between one case's completion and the next
     * one's start, and after cleanup; configureGraphics() does nothing while it is null.
     */
    private static TestCase m_TestCase;
    /**
     * Receives the header, the case list and the per-key min/average/max rows, written through
     * m_Section1.
     */
    private static ByteArrayOutputStream m_Section1_Stream;
    private static PrintWriter m_Section1;
    /**
     * Receives one histogram row per case and Profiler key, written through m_Section2 and placed
     * after section 1 in the report.
     */
    private static ByteArrayOutputStream m_Section2_Stream;
    private static PrintWriter m_Section2;
    private static DraftDocument m_Document;

    /**
     * One benchmark configuration: a name and description written to the report, a repaint count,
     * and a set of rendering hints applied to each paint while the case runs; the subclasses fill
     * the hints and choose the view in setUpTest().
     */
    private static class TestCase {

        private String m_Name;
        private String m_Description;
        private int m_Count;

        public int getCount() {
            return m_Count;
        }
        /**
         * Each instance has its own map, so hints from one case never carry over into the next.
         */
        private HashMap<java.awt.RenderingHints.Key, Object> m_Hints = new HashMap<java.awt.RenderingHints.Key, Object>();

        public TestCase(String name, String description, int count) {
            m_Name = name;
            m_Description = description;
            m_Count = count;
            // Writing here needs m_Section1 already open, which is why performPerformanceTest
            // creates the report writers before constructing any case; this line lists the case in
            // the report header.
            m_Section1.println(m_Name + ": " + m_Description + " (" + m_Count + ")");
        }

        /**
         * The default does nothing; the anonymous subclasses in performPerformanceTest override it
         * to add hints and pick a view, and repaintCompleted() calls it once per case just before
         * the case's first repaint.
         */
        public void setUpTest(DocumentView view) {
        }

        /**
         * Writes one row per PerformanceKey to each section. For SPEED_1 and a key K, section 1
         * gets "SPEED_1\tK\tmin\tavg\tmax\t" and section 2 gets "SPEED_1_K" followed by every bin
         * count, tab-separated.
         */
        public void testCompleted() {
            for (PerformanceKey key : PerformanceKey.values()) {
                m_Section1.print(m_Name + "\t");
                m_Section1.print(key + "\t");
                m_Section1.print(Profiler.getMinimum(key) + "\t");
                m_Section1.print(Profiler.getAverage(key) + "\t");
                m_Section1.print(Profiler.getMaximum(key) + "\t");
                m_Section1.println();
                m_Section2.print(m_Name + "_");
                m_Section2.print(key + "\t");
                // Row width in section 2 follows whatever array length Profiler returns for the
                // key.
                int[] bins = Profiler.getBins(key);
                for (int b = 0; b < bins.length; b++) {
                    m_Section2.print(bins[b] + "\t");
                }
                m_Section2.println();
            }
        }

        /**
         * Called for each paint while this case is active; the hints are set one key at a time on
         * the given Graphics2D, replacing whatever values it had for those keys.
         */
        public void configureGraphics(Graphics2D g2) {
            for (java.awt.RenderingHints.Key key : m_Hints.keySet()) {
                g2.setRenderingHint(key, m_Hints.get(key));
            }
        }

        /**
         * A later call with the same key replaces the earlier value, since the map holds one value
         * per key.
         */
        public void addHint(java.awt.RenderingHints.Key key, Object o) {
            m_Hints.put(key, o);
        }
    }

    /**
     * Returns true only when the user picks "Yes"; "No" or closing the dialog returns false, and
     * performPerformanceTest then stops before touching any document.
     */
    private static boolean confirm(Document d) {
        // Confirm
        java.lang.Object[] options = {"Yes", "No"};
        // The options are "Yes" then "No", so picking the first button returns index 0, which
        // equals YES_OPTION.
        int n = JOptionPane.showOptionDialog(d.getActiveWindow(),
                "Graphics Performance Test \nwill close all open documents and\nmay take more than an hour to comlete.\nFor realiable result please close all\nother applications and do not use the computer\nwhile the test is runnign\nPerform the test?\n",
                "Performance Test...",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);

        if (n == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the test view to one of four fixed settings; SPEED_n and QUALITY_n both pass n, so
     * matching speed and quality cases draw the same region. Any other value leaves the view
     * unchanged.
     */
    private static void zoom(int i) {
        switch (i) {
            case 1:
                m_View.setView(new Point2d(-554.816065, 76.481282), 0.548008, 0);
                break;
            case 2:
                m_View.setView(new Point2d(-253.890398, 242.09138), 0.308013, 0);
                break;
            case 3:
                m_View.setView(new Point2d(-609.606817, 665.139835), 0.760603, 0);
                break;
            case 4:
                m_View.setView(new Point2d(293.795294, 739.222924), 0.826643, 0);
                break;
        }

    }


    /**
     * Sets up the test document, progress window and test cases, then starts the first repaint.
     * The test then advances one step per completed repaint through repaintCompleted().
     */
    public static void performPerformanceTest(Document dc) {
        // Declining leaves every open document and all static state as they were.
        if (!confirm(dc)) {
            return;
        }

        try {
            String testfilename = TallaVanApplication.PERFORMANCE_TEST_TEMPLATE;

            // Open
            m_Document = (DraftDocument) dc.getApplication().openOldDocument(
                    dc.getApplication().getTemplateDirName() + "/" + testfilename, true);

            // Close another open document
            for (Document t : dc.getApplication().getDocuments()) {
                // The loop skips the test document, moves past any document whose close throws,
                // and stops after the first document that closes without an exception.
                try {
                    if (t == m_Document) {
                        continue;
                    }
                    t.tryCloseDocument();
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                break;
            }

            // Only the first window and its first view are used; the cast requires that view to be
            // a DraftView.
            DocumentWindow wnd = (DocumentWindow) m_Document.getWindows().getFirst();
            m_View = (DraftView) wnd.getViews().getFirst();

            // Show progress bar
            m_ProgressWnd = new JFrame("Performance Test...");
            m_ProgressWnd.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            // The range 0..1000 is provisional; the maximum is replaced by the total of all case
            // counts once the cases are built.
            m_ProgressBar = new JProgressBar(0, 1000);
            m_ProgressBar.setPreferredSize(new Dimension(792, m_ProgressBar.getPreferredSize().height));
            JPanel panel = PartFactory.createHorizontalBox();
            m_ProgressWnd.getContentPane().add(panel);
            panel.add(m_ProgressBar);
            m_ProgressWnd.pack();
            m_ProgressBar.setValue(50);
            JButton cancel = new JButton("Cancel");
            // Cancel, like closing the window below, goes through cancel(), which disposes the
            // window and removes the repaint hook so no further steps run.
            cancel.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    PerformanceTest.cancel();
                }
            });

            panel.add(cancel);

            m_ProgressWnd.addWindowListener(new java.awt.event.WindowAdapter() {

                @Override
                public void windowClosing(java.awt.event.WindowEvent e) {
                    PerformanceTest.cancel();
                }
            });
            m_ProgressWnd.setVisible(true);
            m_ProgressWnd.setLocation(100, 20);

            // Set initial size and position
            wnd.setSize(800, 600);
            // The window is sized before the header is written, so the "Windows Size" line reports
            // the size just set.
            wnd.setLocation(100, 100);

            // Perform test
            // Counters and report buffers are reset here, so a second run does not inherit the
            // previous run's state.
            m_Count = 0;
            m_Progress = 0;
            m_TestCases.clear();
            m_TestCase = null;
            // Fresh writers must exist before any TestCase is created, because each constructor
            // prints to m_Section1.
            m_Section1_Stream = new ByteArrayOutputStream();
            m_Section1 = new PrintWriter(m_Section1_Stream);
            m_Section2_Stream = new ByteArrayOutputStream();
            m_Section2 = new PrintWriter(m_Section2_Stream);
            m_Section1.println("tallaVan Graphics Performance Test Report");
            m_Section1.println("---------------------------------------");
            m_Section1.println("Test Report Version:\t1.0");
            m_Section1.println("Please email report:\tfeedback@perftest.example");
            m_Section1.println("tallaVan Version     :\t<not available>");
            m_Section1.println("Test File Name     :\t'" + testfilename + "'");
            m_Section1.println("Windows Size       :\t" + wnd.getSize().width + " x " + wnd.getSize().height);
            m_Section1.println("JVM Name           :\t" + System.getProperty("java.vm.name"));
            m_Section1.println("JVM Version        :\t" + System.getProperty("java.vm.version"));
            m_Section1.println("JVM Vendor         :\t" + System.getProperty("java.vm.vendor"));
            m_Section1.println("Java Version       :\t" + System.getProperty("java.version"));
            m_Section1.println("Java Vendor        :\t" + System.getProperty("java.vendor"));
            m_Section1.println("CPU Type           :\t<please_fill_in>");
            m_Section1.println("CPU Speed          :\t<please_fill_in>");
            m_Section1.println("RAM Size           :\t<please_fill_in>");
            m_Section1.println("RAM Spee           :\t<please_fill_in>");
            m_Section1.println("Graphics Card Type :\t<please_fill_in>");
            m_Section1.println("Other information  :\t<please_fill_in>");

            // Every case gets the same count; with eight cases the progress bar maximum becomes 8
            // x 1000 = 8000.
            int N = 1000;

            // Speed cases turn antialiasing and text antialiasing off and ask for speed rendering,
            // fractional metrics off and nearest-neighbour interpolation.
            m_TestCases.add(new TestCase("SPEED_1", "Antialiasings off, optimize speed, zoom cylinder", N) {

                @Override
                public void setUpTest(DocumentView view) {
                    addHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_OFF);
                    addHint(java.awt.RenderingHints.KEY_COLOR_RENDERING, java.awt.RenderingHints.VALUE_COLOR_RENDER_SPEED);
                    addHint(java.awt.RenderingHints.KEY_DITHERING, java.awt.RenderingHints.VALUE_DITHER_DISABLE);
                    addHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_SPEED);
                    addHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
                    addHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                    addHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                    PerformanceTest.zoom(1);
                }
            });
            m_TestCases.add(new TestCase("SPEED_2", "Antialiasings off, optimize speed, zoom all", N) {

                @Override
                public void setUpTest(DocumentView view) {
                    addHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_OFF);
                    addHint(java.awt.RenderingHints.KEY_COLOR_RENDERING, java.awt.RenderingHints.VALUE_COLOR_RENDER_SPEED);
                    addHint(java.awt.RenderingHints.KEY_DITHERING, java.awt.RenderingHints.VALUE_DITHER_DISABLE);
                    addHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_SPEED);
                    addHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
                    addHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                    addHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                    PerformanceTest.zoom(2);
                }
            });
            m_TestCases.add(new TestCase("SPEED_3", "Antialiasings off, optimize speed, zoom text", N) {

                @Override
                public void setUpTest(DocumentView view) {
                    addHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_OFF);
                    addHint(java.awt.RenderingHints.KEY_COLOR_RENDERING, java.awt.RenderingHints.VALUE_COLOR_RENDER_SPEED);
                    addHint(java.awt.RenderingHints.KEY_DITHERING, java.awt.RenderingHints.VALUE_DITHER_DISABLE);
                    addHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_SPEED);
                    addHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
                    addHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                    addHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                    PerformanceTest.zoom(3);
                }
            });
            m_TestCases.add(new TestCase("SPEED_4", "Antialiasings off, optimize speed, zoom title block", N) {

                @Override
                public void setUpTest(DocumentView view) {
                    addHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_OFF);
                    addHint(java.awt.RenderingHints.KEY_COLOR_RENDERING, java.awt.RenderingHints.VALUE_COLOR_RENDER_SPEED);
                    addHint(java.awt.RenderingHints.KEY_DITHERING, java.awt.RenderingHints.VALUE_DITHER_DISABLE);
                    addHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_SPEED);
                    addHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
                    addHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                    addHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                    PerformanceTest.zoom(4);
                }
            });

            // Same four views as the speed cases, but with antialiasing, quality rendering,
            // fractional metrics and bilinear interpolation turned on; dithering stays disabled in
            // both groups.
            m_TestCases.add(new TestCase("QUALITY_1", "Antialiasings on, optimize quality, zoom cylinder", N) {

                @Override
                public void setUpTest(DocumentView view) {
                    addHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
                    addHint(java.awt.RenderingHints.KEY_COLOR_RENDERING, java.awt.RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                    addHint(java.awt.RenderingHints.KEY_DITHERING, java.awt.RenderingHints.VALUE_DITHER_DISABLE);
                    addHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
                    addHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                    addHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    addHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    PerformanceTest.zoom(1);
                }
            });
            m_TestCases.add(new TestCase("QUALITY_2", "Antialiasings on, optimize quality, zoom all", N) {

                @Override
                public void setUpTest(DocumentView view) {
                    addHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
                    addHint(java.awt.RenderingHints.KEY_COLOR_RENDERING, java.awt.RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                    addHint(java.awt.RenderingHints.KEY_DITHERING, java.awt.RenderingHints.VALUE_DITHER_DISABLE);
                    addHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
                    addHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                    addHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    addHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    PerformanceTest.zoom(2);
                }
            });
            m_TestCases.add(new TestCase("QUALITY_3", "Antialiasings on, optimize quality, zoom text", N) {

                @Override
                public void setUpTest(DocumentView view) {
                    addHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
                    addHint(java.awt.RenderingHints.KEY_COLOR_RENDERING, java.awt.RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                    addHint(java.awt.RenderingHints.KEY_DITHERING, java.awt.RenderingHints.VALUE_DITHER_DISABLE);
                    addHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
                    addHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                    addHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    addHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    PerformanceTest.zoom(3);
                }
            });
            m_TestCases.add(new TestCase("QUALITY_4", "Antialiasings on, optimize quality, zoom title block", N) {

                @Override
                public void setUpTest(DocumentView view) {
                    addHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
                    addHint(java.awt.RenderingHints.KEY_COLOR_RENDERING, java.awt.RenderingHints.VALUE_COLOR_RENDER_QUALITY);
                    addHint(java.awt.RenderingHints.KEY_DITHERING, java.awt.RenderingHints.VALUE_DITHER_DISABLE);
                    addHint(java.awt.RenderingHints.KEY_RENDERING, java.awt.RenderingHints.VALUE_RENDER_QUALITY);
                    addHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                    addHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    addHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    PerformanceTest.zoom(4);
                }
            });

            // m_Progress rises by one per counted repaint, so a full run makes 8000 increments
            // here, matching this total.
            int ttl = 0;
            for (TestCase tc : m_TestCases) {
                ttl += tc.getCount();
            }

            m_ProgressBar.setMaximum(ttl);

            // Set repaint hook
            Profiler.setRepaintHook(new Profiler.ProfilerHook() {

                @Override
                public void repaintCompleted() {
                    PerformanceTest.repaintCompleted();
                }
            });

            // Start it up...
            Profiler.repaintCompleted();
        } catch (Exception e) {
            // Any failure above is printed and the run does not start, since the hook is only
            // installed after every earlier step has succeeded.
            e.printStackTrace(System.err);
        }
    }

    /**
     * Detaches the repaint hook first so no further repaintCompleted() calls drive the test, then
     * drops the run state.
     */
    private static void cleanUp() {
        Profiler.setRepaintHook(null);
        // Dropping the queue, writers and window references ends the run; a report window that is
        // showing stays open, because it is only dereferenced here, not disposed.
        m_TestCases.clear();
        m_Section1_Stream = null;
        m_Section2_Stream = null;
        m_Section1 = null;
        m_Section2 = null;
        m_Count = 0;
        m_Progress = 0;
        m_TestCase = null;
        m_ProgressWnd = null;
        m_ProgressBar = null;
        m_View = null;
    }

    /**
     * Advances the test by one step per finished repaint. Trace for a case with count 1000: the
     * call that starts the case sets m_Count to 1000 and regenerates, the next 1000 calls each
     * decrement m_Count and regenerate, and the call after that, with m_Count at 0, records the
     * case and starts the next one or builds the report. Each case therefore spans 1001 repaints.
     */
    public static void repaintCompleted() {
        if (m_Count > 0) {
            --m_Count;
            // The value is set before the increment, so the bar shows 0 on the first counted
            // repaint of the run.
            m_ProgressBar.setValue(m_Progress++);

            // Each step ends by asking the view to regenerate; the run advances only when another
            // callback reaches this method.
            m_View.disposeRegenBuffer();
            m_View.causeRegen();
            return;
        }

        if (m_TestCase != null) {
            // Written before the queue is checked, so the last case's rows are already in the
            // sections when the report is generated.
            m_TestCase.testCompleted();
            m_TestCase = null;
        }

        if (m_TestCases.isEmpty()) {
            // The hook is removed before the report is built, so repaints caused by showing the
            // report do not re-enter repaintCompleted().
            Profiler.setRepaintHook(null);
            generateReport();
            cleanUp();
            return;
        }

        m_TestCase = m_TestCases.removeFirst();
        m_Count = m_TestCase.getCount();
        // Each case's row gives that case's own figures.
        Profiler.resetStats(100000, 500);
        // setUpTest runs after the reset and before the regen, so the new hints and view are in
        // place for this case's first repaint.
        m_TestCase.setUpTest(m_View);

        m_View.disposeRegenBuffer();
        m_View.causeRegen();
    }

    /**
     * Replaces the progress bar and Cancel button in the progress window with the report text and
     * a copy button; it reads the section writers, so it must run before cleanUp() nulls them.
     */
    public static void generateReport() {
        m_ProgressWnd.getContentPane().removeAll();

        final JTextArea report = new JTextArea();
        final JScrollPane scroll = new JScrollPane(report);
        final JPanel panel = PartFactory.createVerticalBox();

        scroll.setPreferredSize(new Dimension(600, 400));
        try {
            // The PrintWriters are closed first so their buffered text reaches the byte streams;
            // toString() then decodes the bytes with the platform default charset.
            m_Section1.close();
            m_Section2.close();
            m_Section1_Stream.flush();
            m_Section2_Stream.flush();
            // Section 1 (header, case list, min/average/max rows) comes before section 2
            // (histogram rows).
            report.setText(m_Section1_Stream.toString() + m_Section2_Stream.toString());
            m_Section1_Stream.close();
            m_Section2_Stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        panel.add(scroll);
        JButton copy = new JButton("Copy To Clipboard");
        copy.setAlignmentX(0.5f);
        panel.setAlignmentX(0.5f);
        copy.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                // Copies whatever the text area holds at click time, including any edits the user
                // made, such as filled-in hardware lines.
                StringSelection clipString = new StringSelection(report.getText());
                java.awt.Toolkit.getDefaultToolkit().
                        getSystemClipboard().setContents(clipString, clipString);
            }
        });
        panel.add(Box.createVerticalStrut(4));
        panel.add(copy);
        panel.add(Box.createVerticalStrut(4));

        m_ProgressWnd.getContentPane().add(panel);
        m_ProgressWnd.pack();

        // The window stays open after cleanUp() drops the static reference, and this listener
        // keeps its own reference to the text area, so copying still works.
        Application.centerWindow(m_ProgressWnd);
    }

    /**
     * After the report has been shown, m_ProgressWnd is already null, so closing the report window
     * only reaches cleanUp(); the window's DISPOSE_ON_CLOSE setting disposes it.
     */
    public static void cancel() {
        if (m_ProgressWnd != null) {
            m_ProgressWnd.dispose();
        }
        cleanUp();
    }

    /**
     * Hook for painting code: while a case runs, its hints are applied to g2; outside a run or
     * between cases, g2 is left as it is.
     */
    public static void configureGraphics(Graphics2D g2) {
        if (m_TestCase != null) {
            m_TestCase.configureGraphics(g2);
        }
    }
}
