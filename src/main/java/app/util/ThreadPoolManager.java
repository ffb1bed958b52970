/*
 * Keeps one process-wide ThreadPoolExecutor behind a lazily created singleton and runs submitted
 * Runnables on it. getInstance creates the instance only while the volatile field is null, using
 * double-checked locking, and execute forwards straight to the executor.
 */
package app.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    public static volatile ThreadPoolManager instance; // 双重检查锁
    /**
     * With 4 processors the core size is 9 and the maximum 10; idle threads above the core size
     * are released after one minute.
     */
    public  int corePoolSize = Runtime.getRuntime().availableProcessors() * 2+1;
    public  int maxPoolSize = corePoolSize+1;
    public  long keepAliveTime = 1;
    public  TimeUnit timeUnit = TimeUnit.MINUTES;
    public ThreadPoolExecutor executor;

    public ThreadPoolManager() {

        executor = new ThreadPoolExecutor(corePoolSize,// 核心线程池的大小
                maxPoolSize,// 最大线程数
                keepAliveTime,// 若线程数超过了 corePoolSize，则当超过 keepAliveTime 时，就会释放超限线程
                timeUnit,// keepAliveTime 的单位
                new LinkedBlockingQueue<Runnable>(),// 存任务的阻塞队列，其中可以采用有界队列
                Executors.defaultThreadFactory(),// 创建线程的工厂
                new ThreadPoolExecutor.AbortPolicy());// 拒绝策略：任务数超过 maxPoolSize + 阻塞队列上限时抛出异常

        // 阻塞队列LinkedBlockingQueue使用无界队列时，线程池的最大线程数maxPoolSize参数将无效
    }

    public static ThreadPoolManager getInstance() {
        // 双重判断+同步，保证了单例，也避免了多次实例化
        if (null==instance){
            synchronized (ThreadPoolManager.class){
                if (null==instance){
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * 向线程池提交任务
     */
    public void execute(Runnable r) {
        // When all core threads are busy, tasks wait in the queue in submission order.
        executor.execute(r);
    }
}
