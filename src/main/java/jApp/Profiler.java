/*
 * Collects simple timing statistics per PerformanceKey in static maps: the minimum, maximum, total
 * and count of the intervals between start() and stop(), plus an optional histogram. resetStats()
 * sets every key's values back to their starting values and chooses the bins. printStats() writes
 * a line per key in milliseconds. A separate, optional hook is called by repaintCompleted().
 */
package jApp;

import java.util.EnumMap;

public class Profiler
{
    private static EnumMap<PerformanceKey, Long> m_Minimum = new EnumMap<PerformanceKey, Long>(PerformanceKey.class);
    private static EnumMap<PerformanceKey, Long> m_Maximum = new EnumMap<PerformanceKey, Long>(PerformanceKey.class);
    private static EnumMap<PerformanceKey, Long> m_StartTime = new EnumMap<PerformanceKey, Long>(PerformanceKey.class);
    private static EnumMap<PerformanceKey, Double> m_TotalTime = new EnumMap<PerformanceKey, Double>(PerformanceKey.class);
    private static EnumMap<PerformanceKey, Integer> m_OutCount = new EnumMap<PerformanceKey, Integer>(PerformanceKey.class);
    private static EnumMap<PerformanceKey, Long> m_Count = new EnumMap<PerformanceKey, Long>(PerformanceKey.class);
    private static EnumMap<PerformanceKey, int[]> m_BinCounts = new EnumMap<PerformanceKey, int[]>(PerformanceKey.class);

    /**
     * Nanoseconds per histogram bin; zero, the value set by the static initialiser, turns the
     * histogram off.
     */
    static int m_BinSize;
    static int m_NumBins;

    static { resetStats(0, 0); }

    public static long getMinimum(PerformanceKey x)
    {
        return m_Minimum.get(x);
    }

    public static long getMaximum(PerformanceKey x)
    {
        return m_Maximum.get(x);
    }

    /**
     * Total nanoseconds divided by the number of stop() calls, truncated to a long.
     */
    public static long getAverage(PerformanceKey x)
    {
        return (long)(m_TotalTime.get(x) / m_Count.get(x));

    }

    public static int[] getBins(PerformanceKey x)
    {
        return m_BinCounts.get(x);
    }


    public static void start(PerformanceKey x)
    {
        m_StartTime.put(x, System.nanoTime());
    }

    /**
     * Must follow start() for the same key. For example, with a bin size of 1,000,000 and 10 bins,
     * 3.5 ms lands in bin 3 and 12 ms is counted as out of range.
     */
    public static void stop(PerformanceKey x)
    {
        long dt = System.nanoTime() - m_StartTime.get(x);


        m_Minimum.put(x, Math.min(dt, m_Minimum.get(x)));
        m_Maximum.put(x, Math.max(dt, m_Maximum.get(x)));
        m_TotalTime.put(x, m_TotalTime.get(x) + dt);
        m_Count.put(x, m_Count.get(x) + 1);

        if(m_BinSize > 0)
        {
            int i = (int)(dt / m_BinSize);

            if(i < m_NumBins)
                m_BinCounts.get(x)[i] ++;
            else
                m_OutCount.put(x, m_OutCount.get(x) + 1);
        }
    }




    /**
     * Minimum and maximum start at the opposite extremes, so the first stop() sets both to its
     * interval.
     */
    public static void resetStats(int binSize, int numBins)
    {
        m_BinSize = binSize;
        m_NumBins = numBins;

        for(PerformanceKey x : PerformanceKey.values())
        {
            m_Minimum.put(x, Long.MAX_VALUE);
            m_Maximum.put(x, Long.MIN_VALUE);
            m_StartTime.put(x, 0L);
            m_TotalTime.put(x, 0.0);
            m_Count.put(x, 0L);
            m_BinCounts.put(x, new int[numBins]);
            m_OutCount.put(x, 0);
        }
    }


    public static void printStats()
    {
        for(PerformanceKey x : m_TotalTime.keySet())
        {
            // Nanoseconds are truncated to whole microseconds and shown as milliseconds: an
            // average of 2,345,678 ns prints as 2.345ms.
            long t = (long)(m_TotalTime.get(x) / m_Count.get(x) / 1000);
            long min = m_Minimum.get(x) / 1000;
            long max = m_Maximum.get(x) / 1000;

            System.out.print(x.toString() + "=" + t / 1000.0 + "ms");
            System.out.print("  min=" + min / 1000.0 + "ms");
            System.out.print("  max=" + max / 1000.0 + "ms");
            System.out.print("  out=" + m_OutCount.get(x));

            for(int i = 0; i < m_BinCounts.get(x).length; i ++)
            {
                System.out.print("  " + m_BinCounts.get(x)[i]);
            }

            System.out.println();
        }
    }

    /**
     * Optional callback run by repaintCompleted(); null means nothing happens.
     */
    static ProfilerHook m_RepaintCompletedHook;

    public static void setRepaintHook(ProfilerHook hook)
    {
        m_RepaintCompletedHook = hook;
    }

    public interface ProfilerHook
    {
        void repaintCompleted();
    }

    public static void repaintCompleted()
    {
        if(m_RepaintCompletedHook != null)
            m_RepaintCompletedHook.repaintCompleted();
    }

}
