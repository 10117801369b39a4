/*
 * Gathers counters and running averages on a dedicated background HandlerThread. The posting
 * methods send messages with codes 0 to 4 to a handler on that thread, and the handler applies
 * each one to the matching update method. Code 4 carries a long in obj, and codes 2 and 3 carry an
 * int computed from a bitmap by aa.ʎ in arg1. ӛ() combines two values read from ࢫ with the current
 * fields into a v snapshot stamped with the current time.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

class u {
    final d ࢫ;
    final Handler ų;
    final HandlerThread ʎ;

    long Ֆ;
    long ӛ;
    long Ү;
    int ۥ;
    long Ƹ;
    long Ɉ;
    int ވ;
    long է;
    long ǈ;
    int ƛ;
    long Ȧ;

    u(d cache) {
        this.ࢫ = cache;
        this.ʎ = new HandlerThread("Picasso-Stats", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper() is called, because getLooper() returns no
        // looper for a thread that is not alive.
        ʎ.start();  // 开启一个线程
        aa.ʎ(ʎ.getLooper());
        ų = new a_2(ʎ.getLooper(), this);  // 消息在该线程中处理
    }

    void ʎ() {
        ų.sendEmptyMessage(0);
    }

    void ࢫ() {
        ų.sendEmptyMessage(1);
    }

    void ʎ(long size) {
        // The value is boxed into obj as a Long because arg1 only holds an int; case 4 casts it
        // back.
        ų.sendMessage(ų.obtainMessage(4, size));
    }

    void ʎ(Bitmap bitmap) {
        ʎ(bitmap, 2);
    }

    void ࢫ(Bitmap bitmap) {
        ʎ(bitmap, 3);
    }

    void ų() {
        ++Ֆ;
    }

    void Ֆ() {
        ++ӛ;
    }

    void ʎ(Long l) {
        ۥ++;
        Ү += l;
        // The average is taken after the count is incremented, so the count is at least 1; values
        // 100 and 201 give 301 / 2 = 150 because the division truncates.
        Ƹ = ʎ(ۥ, Ү);
    }

    void ࢫ(long l) {
        ވ++;
        Ɉ += l;
        է = ʎ(ވ, Ɉ);
    }

    void ų(long l) {
        ƛ++;
        ǈ += l;
        Ȧ = ʎ(ƛ, ǈ);
    }

    // 生成当前统计数据的快照
    v ӛ() {
        return new v(
                ࢫ.ࢫ(),
                ࢫ.ʎ(),
                Ֆ,
                ӛ,
                Ү,
                Ɉ,
                ǈ,
                Ƹ,
                է,
                Ȧ,
                ۥ,
                ވ,
                ƛ,
                System.currentTimeMillis());
    }

    // 将图片大小作为arg1发送给处理线程
    private void ʎ(Bitmap bitmap,
                   int what) {
        int size = aa.ʎ(bitmap);
        Handler handler = this.ų;
        handler.sendMessage(handler.obtainMessage(what, size, 0));
    }

    // 平均值
    private static long ʎ(int count, long total) {
        return total / count;
    }


    private static class a_2 extends Handler {
        private final u ʎ;

        public a_2(Looper looper,
                   u stats) {
            super(looper);
            this.ʎ = stats;
        }

        // 分发处理各类事件
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    this.ʎ.ų();
                    break;
                case 1:
                    this.ʎ.Ֆ();
                    break;
                case 2:
                    this.ʎ.ࢫ(msg.arg1);
                    break;
                case 3:
                    this.ʎ.ų(msg.arg1);
                    break;
                case 4:
                    this.ʎ.ʎ((Long) msg.obj);
                    break;
                default:
                    // An unknown code is thrown as an AssertionError posted to Picasso.ʎ, so it
                    // surfaces on that handler's thread rather than on the stats thread.
                    Picasso.ʎ.post(new Runnable() {
                        @Override
                        public void run() {
                            throw new AssertionError("Unhandled stats message." + msg.what);
                        }
                    });
                    break;
            }
        }
    }
}
