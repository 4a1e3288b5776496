/*
 * One fixed pool of 20 threads shared by the whole JVM; extra tasks queue, and after shutdown new
 * tasks are rejected.
 */
package cn.melneria.quickproject.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Executor {
	private static final int POOL_SIZE = 20;
	private static ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE);
	public static void execute(Runnable command){
		pool.execute(command);
	}
	public static void shutdown(){
		pool.shutdown();
	}
}
