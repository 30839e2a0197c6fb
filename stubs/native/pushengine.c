/*
 * Stand-in for the push engine's native library (the video/audio encoder and the stream sender
 * behind the native methods of com.galmeto.engine.push.BaseEngine), which is not available.
 * Written from the Java side's calls only. It is built with gcc for the JVM (Robolectric); it is
 * not an Android (NDK) build. Library name: pushengine (BaseEngine loads it).
 *
 * What it does:
 * - keeps one push state per handle (native_create stores the handle in BaseEngine.engineHandle);
 * - takes video and audio frames (raw NV21/PCM with encode type 1, H.264/AAC from the Java
 *   MediaCodec encoders with encode type 2; it encodes nothing itself), counts them and their
 *   bytes, and queues them for the sender thread;
 * - native_startPush(url) starts a sender thread that opens a TCP connection to the host and port
 *   of the URL (rtmp://host[:port]/path, port 1935 when none is given) and writes the frames with
 *   the framing below;
 * - reports through BaseEngine.messageProcess(int, Object, Object): 0x10000000 connected,
 *   0x10000005 connect timeout, 0x10000006 connect failed, 0x10000007 push failed (param1 the
 *   errno as Integer), 0x10000008 network blocked (the queue overflowed and frames were dropped),
 *   0x1000000A new bitrate (param1 Integer bps, only with dynamic bitrate on) and once a second
 *   0x1000000B (param1 Integer kbit/s sent, param2 Integer video frames sent in that second);
 * - native_convertColorFormat scales, rotates and flips an NV21 preview frame into the planar
 *   (I420) or semi-planar (NV12) buffer the Java H.264 encoder takes; native_yuvtoRBGA turns NV21
 *   into ARGB pixels.
 *
 * Framing on the TCP connection (all integers big-endian):
 *   stream header: "GPSH", u8 version (1), u8 encode type (1 raw NV21 video and 16-bit PCM audio,
 *                  2 H.264 Annex-B video and AAC ADTS audio), u16 path length, the URL path bytes
 *                  (e.g. "/live/42");
 *   each frame:    u8 type ('V' video, 'A' audio), u32 payload length, u32 timestamp in ms from
 *                  the start of the stream, payload;
 *   end of stream: u8 'E', u32 0, u32 0 (written by native_stopPush).
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            stubs/native/pushengine.c -o target/native/libpushengine.so -lpthread
 */
#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <sys/types.h>
#include <time.h>
#include <unistd.h>

#ifndef MSG_NOSIGNAL
#define MSG_NOSIGNAL 0
#endif

#define MSG_CONNECT_SUCC    0x10000000
#define MSG_CONNECT_TIMEOUT 0x10000005
#define MSG_CONNECT_FAILED  0x10000006
#define MSG_PUSH_FAILED     0x10000007
#define MSG_NETWORK_BLOCK   0x10000008
#define MSG_TUNED_BITRATE   0x1000000A
#define MSG_VIDEO_FPS       0x1000000B

#define DST_PLANAR          1342179345  /* I420: Y, U, V planes */
#define DST_SEMIPLANAR      1879048195  /* NV12: Y plane, interleaved U/V */

#define MAX_ENGINES         16
#define QUEUE_MAX_FRAMES    128
#define QUEUE_MAX_BYTES     (16 * 1024 * 1024)
#define CONNECT_TIMEOUT_MS  5000
#define SEND_TIMEOUT_S      5
#define BLOCK_REPORT_MS     2000
#define MIN_BITRATE         200000

typedef struct frame {
    struct frame *next;
    uint8_t type;
    uint32_t ts;
    uint32_t len;
    uint8_t data[];
} frame;

typedef struct engine {
    int refs;
    jobject self;                 /* global ref to the BaseEngine */
    jmethodID message;            /* BaseEngine.messageProcess */

    /* configuration, from PushParam and the setters */
    int audioChannel, audioSampleRate, audioBitRate;
    int encodeType, pushMode, logFlag, profile;
    int videoFormat, dstVideoFormat;
    int videoWidth, videoHeight, videoFrameRate, videoBitRate;
    int previewWidth, previewHeight;
    int outWidth, outHeight;
    int rotate, flip;
    int muted, changeBitRate, noVideoPrePush;

    /* push state, guarded by lock */
    pthread_mutex_t ctl;          /* serialises start/stop */
    pthread_mutex_t lock;
    pthread_cond_t cond;
    pthread_t thread;
    int running;
    int stop;
    char host[256];
    char port[16];
    char path[1024];
    frame *head, *tail;
    int qframes;
    size_t qbytes;
    int haveBase;
    int64_t tsBase;
    int videoSeen;
    int blocked;
    int64_t lastBlockReport;
    int curBitRate;
    int bitRateChanged;
    int64_t lastQueuedTs, lastSentTs;

    /* counters of one push */
    uint64_t videoFrames, videoBytes, audioFrames, audioBytes;
    uint64_t sentFrames, sentBytes, dropped;
} engine;

static JavaVM *g_vm;
static jclass g_integer;
static jmethodID g_integer_valueOf;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static engine *g_engines[MAX_ENGINES];

static int64_t now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void) reserved;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    if (integer == NULL) {
        return JNI_ERR;
    }
    g_integer = (jclass) (*env)->NewGlobalRef(env, integer);
    g_integer_valueOf = (*env)->GetStaticMethodID(env, g_integer, "valueOf", "(I)Ljava/lang/Integer;");
    return JNI_VERSION_1_6;
}

/* ---- handles ---- */

static int get_handle(JNIEnv *env, jobject obj) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, cls, "engineHandle", "I");
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->GetIntField(env, obj, f);
}

static engine *acquire(JNIEnv *env, jobject obj) {
    int h = get_handle(env, obj);
    engine *e = NULL;
    if (h <= 0 || h > MAX_ENGINES) {
        return NULL;
    }
    pthread_mutex_lock(&g_lock);
    e = g_engines[h - 1];
    if (e) {
        e->refs++;
    }
    pthread_mutex_unlock(&g_lock);
    return e;
}

static void release(engine *e) {
    pthread_mutex_lock(&g_lock);
    if (--e->refs == 0) {
        pthread_cond_broadcast(&g_cond);
    }
    pthread_mutex_unlock(&g_lock);
}

static int int_field(JNIEnv *env, jobject obj, jclass cls, const char *name, int def) {
    jfieldID f = (*env)->GetFieldID(env, cls, name, "I");
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        return def;
    }
    return (*env)->GetIntField(env, obj, f);
}

static int bool_field(JNIEnv *env, jobject obj, jclass cls, const char *name) {
    jfieldID f = (*env)->GetFieldID(env, cls, name, "Z");
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->GetBooleanField(env, obj, f) ? 1 : 0;
}

/* Reads an MRect's size into *w and *h; returns 0 when the rect is null or empty. */
static int rect_size(JNIEnv *env, jobject rect, int *w, int *h) {
    if (rect == NULL) {
        return 0;
    }
    jclass cls = (*env)->GetObjectClass(env, rect);
    int left = int_field(env, rect, cls, "left", 0);
    int top = int_field(env, rect, cls, "top", 0);
    int right = int_field(env, rect, cls, "right", 0);
    int bottom = int_field(env, rect, cls, "bottom", 0);
    if (right - left <= 0 || bottom - top <= 0) {
        return 0;
    }
    *w = right - left;
    *h = bottom - top;
    return 1;
}

/* ---- callbacks into Java (never called with e->lock held) ---- */

static jobject box(JNIEnv *env, int value) {
    return (*env)->CallStaticObjectMethod(env, g_integer, g_integer_valueOf, value);
}

static void post(JNIEnv *env, engine *e, int id, jobject p1, jobject p2) {
    (*env)->CallVoidMethod(env, e->self, e->message, id, p1, p2);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (p1) {
        (*env)->DeleteLocalRef(env, p1);
    }
    if (p2) {
        (*env)->DeleteLocalRef(env, p2);
    }
}

/* ---- queue ---- */

static void free_frames(frame *f) {
    while (f) {
        frame *next = f->next;
        free(f);
        f = next;
    }
}

/* Queues one frame; returns 0, or -3 when no push is running. */
static int enqueue(JNIEnv *env, engine *e, uint8_t type, jbyteArray data, jint len, jlong time) {
    jsize alen = data ? (*env)->GetArrayLength(env, data) : 0;
    if (len <= 0 || len > alen) {
        len = alen;
    }
    if (len <= 0) {
        return -1;
    }
    pthread_mutex_lock(&e->lock);
    if (!e->running || e->stop) {
        pthread_mutex_unlock(&e->lock);
        return -3;
    }
    if (type == 'V') {
        e->videoFrames++;
        e->videoBytes += (uint64_t) len;
        e->videoSeen = 1;
    } else {
        e->audioFrames++;
        e->audioBytes += (uint64_t) len;
        if (!e->videoSeen && !e->noVideoPrePush) {
            /* no pre-push of audio before the first video frame */
            pthread_mutex_unlock(&e->lock);
            return 0;
        }
    }
    /* encode type 2 gives times relative to the stream start, type 1 wall-clock times */
    int64_t ts = time;
    if (e->encodeType != 2) {
        if (!e->haveBase) {
            e->haveBase = 1;
            e->tsBase = time;
        }
        ts = time - e->tsBase;
    }
    if (ts < 0) {
        ts = 0;
    }
    if (e->qframes >= QUEUE_MAX_FRAMES || e->qbytes + (size_t) len > QUEUE_MAX_BYTES) {
        e->dropped++;
        e->blocked = 1;
        if (e->changeBitRate && e->curBitRate > MIN_BITRATE) {
            int rate = e->curBitRate * 3 / 4;
            e->curBitRate = rate < MIN_BITRATE ? MIN_BITRATE : rate;
            e->bitRateChanged = 1;
        }
        pthread_cond_signal(&e->cond);
        pthread_mutex_unlock(&e->lock);
        return 0;
    }
    pthread_mutex_unlock(&e->lock);

    frame *f = (frame *) malloc(sizeof(frame) + (size_t) len);
    if (f == NULL) {
        return -1;
    }
    f->next = NULL;
    f->type = type;
    f->ts = (uint32_t) ts;
    f->len = (uint32_t) len;
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) f->data);

    pthread_mutex_lock(&e->lock);
    if (!e->running || e->stop) {
        pthread_mutex_unlock(&e->lock);
        free(f);
        return -3;
    }
    if (e->tail) {
        e->tail->next = f;
    } else {
        e->head = f;
    }
    e->tail = f;
    e->qframes++;
    e->qbytes += (size_t) len;
    e->lastQueuedTs = ts;
    pthread_cond_signal(&e->cond);
    pthread_mutex_unlock(&e->lock);
    return 0;
}

/* ---- network ---- */

static int parse_url(engine *e, const char *url) {
    const char *p = strstr(url, "://");
    p = p ? p + 3 : url;
    const char *slash = strchr(p, '/');
    size_t hostport = slash ? (size_t) (slash - p) : strlen(p);
    char hp[300];
    if (hostport == 0 || hostport >= sizeof(hp)) {
        return -1;
    }
    memcpy(hp, p, hostport);
    hp[hostport] = 0;
    snprintf(e->path, sizeof(e->path), "%s", slash ? slash : "/");

    char *host = hp;
    char *colon;
    if (hp[0] == '[') {                 /* [v6 address]:port */
        char *end = strchr(hp, ']');
        if (end == NULL) {
            return -1;
        }
        *end = 0;
        host = hp + 1;
        colon = (end[1] == ':') ? end + 1 : NULL;
    } else {
        colon = strrchr(hp, ':');
        if (colon) {
            *colon = 0;
        }
    }
    if (host[0] == 0 || strlen(host) >= sizeof(e->host)) {
        return -1;
    }
    snprintf(e->host, sizeof(e->host), "%s", host);
    if (colon && colon[1]) {
        snprintf(e->port, sizeof(e->port), "%s", colon + 1);
    } else {
        snprintf(e->port, sizeof(e->port), "1935");
    }
    return 0;
}

static int stop_requested(engine *e) {
    pthread_mutex_lock(&e->lock);
    int stop = e->stop;
    pthread_mutex_unlock(&e->lock);
    return stop;
}

/* Connects within CONNECT_TIMEOUT_MS; returns the socket or -1 with *err set (ETIMEDOUT on timeout). */
static int connect_to(engine *e, int *err) {
    struct addrinfo hints, *res = NULL, *ai;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    int rc = getaddrinfo(e->host, e->port, &hints, &res);
    if (rc != 0) {
        *err = EHOSTUNREACH;
        return -1;
    }
    int64_t deadline = now_ms() + CONNECT_TIMEOUT_MS;
    *err = ECONNREFUSED;
    for (ai = res; ai; ai = ai->ai_next) {
        int fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) {
            *err = errno;
            continue;
        }
        int flags = fcntl(fd, F_GETFL, 0);
        fcntl(fd, F_SETFL, flags | O_NONBLOCK);
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
            fcntl(fd, F_SETFL, flags);
            freeaddrinfo(res);
            return fd;
        }
        if (errno != EINPROGRESS) {
            *err = errno;
            close(fd);
            continue;
        }
        for (;;) {
            int64_t left = deadline - now_ms();
            if (left <= 0 || stop_requested(e)) {
                *err = ETIMEDOUT;
                break;
            }
            struct pollfd pfd = { fd, POLLOUT, 0 };
            int n = poll(&pfd, 1, left < 100 ? (int) left : 100);
            if (n > 0) {
                int soerr = 0;
                socklen_t sl = sizeof(soerr);
                getsockopt(fd, SOL_SOCKET, SO_ERROR, &soerr, &sl);
                if (soerr == 0) {
                    fcntl(fd, F_SETFL, flags);
                    freeaddrinfo(res);
                    return fd;
                }
                *err = soerr;
                break;
            }
            if (n < 0 && errno != EINTR) {
                *err = errno;
                break;
            }
        }
        close(fd);
        if (*err == ETIMEDOUT) {
            break;
        }
    }
    freeaddrinfo(res);
    return -1;
}

static int write_all(int fd, const void *buf, size_t len) {
    const uint8_t *p = (const uint8_t *) buf;
    while (len > 0) {
        ssize_t n = send(fd, p, len, MSG_NOSIGNAL);
        if (n < 0) {
            if (errno == EINTR) {
                continue;
            }
            return errno == EAGAIN || errno == EWOULDBLOCK ? ETIMEDOUT : errno;
        }
        p += n;
        len -= (size_t) n;
    }
    return 0;
}

static void put_u32(uint8_t *p, uint32_t v) {
    p[0] = (uint8_t) (v >> 24);
    p[1] = (uint8_t) (v >> 16);
    p[2] = (uint8_t) (v >> 8);
    p[3] = (uint8_t) v;
}

static int write_packet(int fd, uint8_t type, uint32_t ts, const uint8_t *data, uint32_t len) {
    uint8_t head[9];
    head[0] = type;
    put_u32(head + 1, len);
    put_u32(head + 5, ts);
    int err = write_all(fd, head, sizeof(head));
    if (err == 0 && len > 0) {
        err = write_all(fd, data, len);
    }
    return err;
}

static int write_header(int fd, engine *e) {
    size_t plen = strlen(e->path);
    uint8_t head[8];
    memcpy(head, "GPSH", 4);
    head[4] = 1;
    head[5] = (uint8_t) (e->encodeType == 2 ? 2 : 1);
    head[6] = (uint8_t) (plen >> 8);
    head[7] = (uint8_t) plen;
    int err = write_all(fd, head, sizeof(head));
    return err ? err : write_all(fd, e->path, plen);
}

static void *sender_main(void *arg) {
    engine *e = (engine *) arg;
    JNIEnv *env = NULL;
#ifdef __ANDROID__
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, &env, NULL);
#else
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
#endif
    int err = 0;
    int fd = connect_to(e, &err);
    if (fd < 0) {
        if (!stop_requested(e)) {
            post(env, e, err == ETIMEDOUT ? MSG_CONNECT_TIMEOUT : MSG_CONNECT_FAILED, NULL, NULL);
        }
        (*g_vm)->DetachCurrentThread(g_vm);
        return NULL;
    }
    struct timeval tv = { SEND_TIMEOUT_S, 0 };
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof(one));

    err = write_header(fd, e);
    if (err == 0) {
        post(env, e, MSG_CONNECT_SUCC, NULL, NULL);
    } else {
        post(env, e, MSG_PUSH_FAILED, box(env, err), NULL);
    }

    int64_t tick = now_ms() + 1000;
    uint64_t secBytes = 0;
    int secVideo = 0;
    while (err == 0) {
        pthread_mutex_lock(&e->lock);
        while (!e->stop && e->head == NULL && !e->blocked && !e->bitRateChanged && now_ms() < tick) {
            struct timespec until;
            clock_gettime(CLOCK_REALTIME, &until);
            until.tv_nsec += 100 * 1000000L;
            if (until.tv_nsec >= 1000000000L) {
                until.tv_sec++;
                until.tv_nsec -= 1000000000L;
            }
            pthread_cond_timedwait(&e->cond, &e->lock, &until);
        }
        if (e->stop) {
            pthread_mutex_unlock(&e->lock);
            break;
        }
        frame *list = e->head;
        e->head = e->tail = NULL;
        e->qframes = 0;
        e->qbytes = 0;
        int blocked = 0;
        int64_t nowt = now_ms();
        if (e->blocked) {
            e->blocked = 0;
            if (nowt - e->lastBlockReport >= BLOCK_REPORT_MS) {
                e->lastBlockReport = nowt;
                blocked = 1;
            }
        }
        int newRate = 0;
        if (e->bitRateChanged) {
            e->bitRateChanged = 0;
            newRate = e->curBitRate;
        }
        pthread_mutex_unlock(&e->lock);

        frame *f;
        for (f = list; f && err == 0; f = f->next) {
            err = write_packet(fd, f->type, f->ts, f->data, f->len);
            if (err == 0) {
                secBytes += 9 + f->len;
                if (f->type == 'V') {
                    secVideo++;
                }
                pthread_mutex_lock(&e->lock);
                e->sentFrames++;
                e->sentBytes += 9 + f->len;
                e->lastSentTs = f->ts;
                pthread_mutex_unlock(&e->lock);
            }
        }
        free_frames(list);

        if (err != 0) {
            post(env, e, MSG_PUSH_FAILED, box(env, err), NULL);
            break;
        }
        if (blocked) {
            post(env, e, MSG_NETWORK_BLOCK, NULL, NULL);
        }
        if (newRate) {
            post(env, e, MSG_TUNED_BITRATE, box(env, newRate), NULL);
        }
        if (now_ms() >= tick) {
            post(env, e, MSG_VIDEO_FPS, box(env, (int) (secBytes * 8 / 1000)), box(env, secVideo));
            secBytes = 0;
            secVideo = 0;
            tick = now_ms() + 1000;
        }
    }
    if (err == 0) {
        write_packet(fd, 'E', 0, NULL, 0);
    }
    close(fd);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void stop_push(engine *e) {
    pthread_mutex_lock(&e->ctl);
    pthread_mutex_lock(&e->lock);
    int running = e->running;
    e->stop = 1;
    pthread_cond_broadcast(&e->cond);
    pthread_mutex_unlock(&e->lock);
    if (running) {
        if (pthread_equal(pthread_self(), e->thread)) {
            pthread_detach(e->thread);
        } else {
            pthread_join(e->thread, NULL);
        }
        pthread_mutex_lock(&e->lock);
        free_frames(e->head);
        e->head = e->tail = NULL;
        e->qframes = 0;
        e->qbytes = 0;
        e->running = 0;
        pthread_mutex_unlock(&e->lock);
        if (e->logFlag) {
            fprintf(stderr, "pushengine: stopped %s:%s%s: video %llu frames %llu bytes, audio %llu frames"
                    " %llu bytes, sent %llu frames %llu bytes, dropped %llu\n", e->host, e->port, e->path,
                    (unsigned long long) e->videoFrames, (unsigned long long) e->videoBytes,
                    (unsigned long long) e->audioFrames, (unsigned long long) e->audioBytes,
                    (unsigned long long) e->sentFrames, (unsigned long long) e->sentBytes,
                    (unsigned long long) e->dropped);
        }
    }
    pthread_mutex_unlock(&e->ctl);
}

/* ---- JNI: BaseEngine ---- */

#define FN(name) Java_com_galmeto_engine_push_BaseEngine_##name

JNIEXPORT jint JNICALL FN(native_1create)(JNIEnv *env, jobject obj, jobject param) {
    if (param == NULL) {
        return -1;
    }
    engine *e = (engine *) calloc(1, sizeof(engine));
    if (e == NULL) {
        return -1;
    }
    jclass cls = (*env)->GetObjectClass(env, param);
    e->audioChannel = int_field(env, param, cls, "audioChannel", 1);
    e->audioSampleRate = int_field(env, param, cls, "audioSampleRate", 44100);
    e->audioBitRate = int_field(env, param, cls, "audioBitRate", 128000);
    e->encodeType = int_field(env, param, cls, "encodeType", 1);
    e->pushMode = int_field(env, param, cls, "pushMode", 1);
    e->logFlag = int_field(env, param, cls, "logFlag", 0);
    e->profile = int_field(env, param, cls, "profile", 0);
    e->videoFormat = int_field(env, param, cls, "videoFormat", 17);
    e->dstVideoFormat = int_field(env, param, cls, "dstVideoFormat", DST_PLANAR);
    e->videoWidth = int_field(env, param, cls, "videoWidth", 360);
    e->videoHeight = int_field(env, param, cls, "videoHeight", 640);
    e->videoFrameRate = int_field(env, param, cls, "videoFrameRate", 20);
    e->videoBitRate = int_field(env, param, cls, "videoBitRate", 1000000);
    e->previewWidth = int_field(env, param, cls, "previewWidth", 640);
    e->previewHeight = int_field(env, param, cls, "previewHeight", 480);
    e->changeBitRate = bool_field(env, param, cls, "dynamicRate");
    e->outWidth = e->videoWidth;
    e->outHeight = e->videoHeight;
    jfieldID rf = (*env)->GetFieldID(env, cls, "videoRect", "Lcom/galmeto/engine/push/MRect;");
    if (rf == NULL) {
        (*env)->ExceptionClear(env);
    } else {
        jobject rect = (*env)->GetObjectField(env, param, rf);
        rect_size(env, rect, &e->outWidth, &e->outHeight);
    }
    e->curBitRate = e->videoBitRate;

    jclass ecls = (*env)->GetObjectClass(env, obj);
    e->message = (*env)->GetMethodID(env, ecls, "messageProcess", "(ILjava/lang/Object;Ljava/lang/Object;)V");
    jfieldID hf = (*env)->GetFieldID(env, ecls, "engineHandle", "I");
    if (e->message == NULL || hf == NULL) {
        (*env)->ExceptionClear(env);
        free(e);
        return -1;
    }
    pthread_mutex_init(&e->ctl, NULL);
    pthread_mutex_init(&e->lock, NULL);
    pthread_cond_init(&e->cond, NULL);

    int slot = -1;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_ENGINES; i++) {
        if (g_engines[i] == NULL) {
            slot = i;
            g_engines[i] = e;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (slot < 0) {
        pthread_mutex_destroy(&e->ctl);
        pthread_mutex_destroy(&e->lock);
        pthread_cond_destroy(&e->cond);
        free(e);
        return -2;
    }
    e->self = (*env)->NewGlobalRef(env, obj);
    (*env)->SetIntField(env, obj, hf, slot + 1);
    return 0;
}

JNIEXPORT jint JNICALL FN(native_1destory)(JNIEnv *env, jobject obj) {
    int h = get_handle(env, obj);
    if (h <= 0 || h > MAX_ENGINES) {
        return -1;
    }
    pthread_mutex_lock(&g_lock);
    engine *e = g_engines[h - 1];
    g_engines[h - 1] = NULL;
    while (e && e->refs > 0) {
        pthread_cond_wait(&g_cond, &g_lock);
    }
    pthread_mutex_unlock(&g_lock);
    if (e == NULL) {
        return -1;
    }
    stop_push(e);
    (*env)->DeleteGlobalRef(env, e->self);
    pthread_mutex_destroy(&e->ctl);
    pthread_mutex_destroy(&e->lock);
    pthread_cond_destroy(&e->cond);
    free(e);
    return 0;
}

JNIEXPORT jint JNICALL FN(native_1startPush)(JNIEnv *env, jobject obj, jstring url) {
    engine *e = acquire(env, obj);
    if (e == NULL) {
        return -1;
    }
    int rc = 0;
    const char *curl = url ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
    pthread_mutex_lock(&e->ctl);
    if (curl == NULL || curl[0] == 0) {
        rc = -1;
    } else if (e->running) {
        rc = -4;
    } else if (parse_url(e, curl) != 0) {
        rc = -2;
    } else {
        pthread_mutex_lock(&e->lock);
        e->stop = 0;
        e->haveBase = 0;
        e->videoSeen = 0;
        e->blocked = 0;
        e->lastBlockReport = 0;
        e->bitRateChanged = 0;
        e->lastQueuedTs = e->lastSentTs = 0;
        e->videoFrames = e->videoBytes = e->audioFrames = e->audioBytes = 0;
        e->sentFrames = e->sentBytes = e->dropped = 0;
        e->running = 1;
        pthread_mutex_unlock(&e->lock);
        if (pthread_create(&e->thread, NULL, sender_main, e) != 0) {
            pthread_mutex_lock(&e->lock);
            e->running = 0;
            pthread_mutex_unlock(&e->lock);
            rc = -3;
        }
    }
    pthread_mutex_unlock(&e->ctl);
    if (curl) {
        (*env)->ReleaseStringUTFChars(env, url, curl);
    }
    release(e);
    return rc;
}

JNIEXPORT jint JNICALL FN(native_1stopPush)(JNIEnv *env, jobject obj) {
    engine *e = acquire(env, obj);
    if (e == NULL) {
        return -1;
    }
    stop_push(e);
    release(e);
    return 0;
}

JNIEXPORT jint JNICALL FN(native_1pushVideoData)(JNIEnv *env, jobject obj, jbyteArray data, jint len, jlong time) {
    engine *e = acquire(env, obj);
    if (e == NULL) {
        return -1;
    }
    int rc = enqueue(env, e, 'V', data, len, time);
    release(e);
    return rc;
}

JNIEXPORT jint JNICALL FN(native_1pushAudioData)(JNIEnv *env, jobject obj, jbyteArray data, jint len, jlong time) {
    engine *e = acquire(env, obj);
    if (e == NULL) {
        return -1;
    }
    int rc = enqueue(env, e, 'A', data, len, time);
    release(e);
    return rc;
}

JNIEXPORT jint JNICALL FN(native_1getPushDelay)(JNIEnv *env, jobject obj) {
    engine *e = acquire(env, obj);
    if (e == NULL) {
        return -1;
    }
    pthread_mutex_lock(&e->lock);
    int64_t delay = e->qframes > 0 ? e->lastQueuedTs - e->lastSentTs : 0;
    pthread_mutex_unlock(&e->lock);
    release(e);
    return (jint) (delay < 0 ? 0 : delay);
}

/* Setters: each stores one value of the engine's state under its lock. */
#define SETTER(name, jtype, field, expr)                                       \
    JNIEXPORT jint JNICALL FN(name)(JNIEnv *env, jobject obj, jtype value) {   \
        engine *e = acquire(env, obj);                                         \
        if (e == NULL) {                                                       \
            return -1;                                                         \
        }                                                                      \
        pthread_mutex_lock(&e->lock);                                          \
        e->field = (expr);                                                     \
        pthread_mutex_unlock(&e->lock);                                        \
        release(e);                                                            \
        return 0;                                                              \
    }

SETTER(native_1setVideoRotate, jint, rotate, ((value % 360) + 360) % 360)
SETTER(native_1setVideoFlip, jint, flip, value)
SETTER(native_1setMuted, jboolean, muted, value ? 1 : 0)
SETTER(native_1setChangeBitRate, jboolean, changeBitRate, value ? 1 : 0)
SETTER(native_1setNoVideoPrePush, jboolean, noVideoPrePush, value ? 1 : 0)

/* Taken and not kept: effects and running in the background change nothing in the frames written. */
#define IGNORED(name, jtype)                                                   \
    JNIEXPORT jint JNICALL FN(name)(JNIEnv *env, jobject obj, jtype value) {   \
        (void) value;                                                          \
        engine *e = acquire(env, obj);                                         \
        if (e == NULL) {                                                       \
            return -1;                                                         \
        }                                                                      \
        release(e);                                                            \
        return 0;                                                              \
    }

IGNORED(native_1setPushEffect, jint)
IGNORED(native_1setRunBackGround, jboolean)

JNIEXPORT jint JNICALL FN(native_1setVideoFlipMult)(JNIEnv *env, jobject obj, jintArray flips) {
    engine *e = acquire(env, obj);
    if (e == NULL) {
        return -1;
    }
    int flip = 0;
    jsize n = flips ? (*env)->GetArrayLength(env, flips) : 0;
    if (n > 0) {
        jint *v = (*env)->GetIntArrayElements(env, flips, NULL);
        for (jsize i = 0; i < n; i++) {
            flip |= v[i];
        }
        (*env)->ReleaseIntArrayElements(env, flips, v, JNI_ABORT);
    }
    pthread_mutex_lock(&e->lock);
    e->flip = flip;
    pthread_mutex_unlock(&e->lock);
    release(e);
    return 0;
}

JNIEXPORT jint JNICALL FN(native_1setVideoRect)(JNIEnv *env, jobject obj, jobject rect) {
    engine *e = acquire(env, obj);
    if (e == NULL) {
        return -1;
    }
    int w = 0, h = 0, rc = -1;
    if (rect_size(env, rect, &w, &h)) {
        pthread_mutex_lock(&e->lock);
        e->outWidth = w;
        e->outHeight = h;
        pthread_mutex_unlock(&e->lock);
        rc = 0;
    }
    release(e);
    return rc;
}

JNIEXPORT jint JNICALL FN(native_1setPreviewSize)(JNIEnv *env, jobject obj, jint width, jint height) {
    engine *e = acquire(env, obj);
    if (e == NULL) {
        return -1;
    }
    pthread_mutex_lock(&e->lock);
    e->previewWidth = width;
    e->previewHeight = height;
    pthread_mutex_unlock(&e->lock);
    release(e);
    return 0;
}

JNIEXPORT jint JNICALL FN(native_1setPreviewSizeFormat)(JNIEnv *env, jobject obj, jint format, jint width, jint height) {
    engine *e = acquire(env, obj);
    if (e == NULL) {
        return -1;
    }
    pthread_mutex_lock(&e->lock);
    (void) format;
    e->previewWidth = width;
    e->previewHeight = height;
    pthread_mutex_unlock(&e->lock);
    release(e);
    return 0;
}

JNIEXPORT jboolean JNICALL FN(native_1isMuted)(JNIEnv *env, jobject obj) {
    engine *e = acquire(env, obj);
    if (e == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&e->lock);
    int muted = e->muted;
    pthread_mutex_unlock(&e->lock);
    release(e);
    return muted ? JNI_TRUE : JNI_FALSE;
}

/*
 * Converts an NV21 preview frame (preview size) into the encoder's input buffer (output size,
 * dstVideoFormat), rotating clockwise by the set rotation, mirroring with flip bit 2 (horizontal)
 * and bit 4 (vertical), and scaling by nearest neighbour. bufSize is the output buffer size the
 * Java encoder allocated.
 */
JNIEXPORT jint JNICALL FN(native_1convertColorFormat)(JNIEnv *env, jobject obj, jint bufSize,
        jbyteArray input, jbyteArray output) {
    engine *e = acquire(env, obj);
    if (e == NULL) {
        return -1;
    }
    pthread_mutex_lock(&e->lock);
    int sw = e->previewWidth, sh = e->previewHeight;
    int dw = e->outWidth, dh = e->outHeight;
    int rot = e->rotate, flip = e->flip, dst = e->dstVideoFormat;
    pthread_mutex_unlock(&e->lock);
    release(e);

    jsize inLen = input ? (*env)->GetArrayLength(env, input) : 0;
    jsize outLen = output ? (*env)->GetArrayLength(env, output) : 0;
    size_t need = (size_t) dw * dh * 3 / 2;
    if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0 || (size_t) inLen < (size_t) sw * sh * 3 / 2
            || (size_t) outLen < need || (bufSize > 0 && (size_t) bufSize < need)) {
        return -1;
    }
    uint8_t *in = (uint8_t *) (*env)->GetPrimitiveArrayCritical(env, input, NULL);
    uint8_t *out = (uint8_t *) (*env)->GetPrimitiveArrayCritical(env, output, NULL);
    if (in == NULL || out == NULL) {
        if (out) (*env)->ReleasePrimitiveArrayCritical(env, output, out, 0);
        if (in) (*env)->ReleasePrimitiveArrayCritical(env, input, in, JNI_ABORT);
        return -1;
    }
    int rw = (rot == 90 || rot == 270) ? sh : sw;   /* size of the rotated source */
    int rh = (rot == 90 || rot == 270) ? sw : sh;
    const uint8_t *vu = in + (size_t) sw * sh;
    uint8_t *y = out;
    uint8_t *c1 = out + (size_t) dw * dh;
    uint8_t *c2 = c1 + (size_t) (dw / 2) * (dh / 2);

    for (int dy = 0; dy < dh; dy++) {
        for (int dx = 0; dx < dw; dx++) {
            int u = (int) ((int64_t) dx * rw / dw);
            int v = (int) ((int64_t) dy * rh / dh);
            if (flip & 2) u = rw - 1 - u;
            if (flip & 4) v = rh - 1 - v;
            int sx, sy;
            switch (rot) {
                case 90:  sx = v;          sy = sh - 1 - u; break;
                case 180: sx = sw - 1 - u; sy = sh - 1 - v; break;
                case 270: sx = sw - 1 - v; sy = u;          break;
                default:  sx = u;          sy = v;          break;
            }
            y[(size_t) dy * dw + dx] = in[(size_t) sy * sw + sx];
            if ((dx & 1) == 0 && (dy & 1) == 0) {
                size_t ci = (size_t) (sy / 2) * sw + (size_t) (sx / 2) * 2;
                uint8_t cv = vu[ci], cu = vu[ci + 1];
                int cx = dx / 2, cy = dy / 2;
                if (dst == DST_SEMIPLANAR) {
                    c1[(size_t) cy * dw + cx * 2] = cu;
                    c1[(size_t) cy * dw + cx * 2 + 1] = cv;
                } else {
                    c1[(size_t) cy * (dw / 2) + cx] = cu;
                    c2[(size_t) cy * (dw / 2) + cx] = cv;
                }
            }
        }
    }
    (*env)->ReleasePrimitiveArrayCritical(env, output, out, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, input, in, JNI_ABORT);
    return 0;
}

static int clamp18(int v) {
    return v < 0 ? 0 : (v > 262143 ? 262143 : v);
}

/* NV21 to ARGB_8888 pixels (BT.601, video range). */
JNIEXPORT void JNICALL FN(native_1yuvtoRBGA)(JNIEnv *env, jclass cls, jbyteArray yuv, jint width, jint height,
        jintArray rgb) {
    (void) cls;
    if (yuv == NULL || rgb == NULL || width <= 0 || height <= 0) {
        return;
    }
    size_t pixels = (size_t) width * height;
    if ((size_t) (*env)->GetArrayLength(env, yuv) < pixels * 3 / 2
            || (size_t) (*env)->GetArrayLength(env, rgb) < pixels) {
        return;
    }
    uint8_t *in = (uint8_t *) (*env)->GetPrimitiveArrayCritical(env, yuv, NULL);
    jint *out = (jint *) (*env)->GetPrimitiveArrayCritical(env, rgb, NULL);
    if (in == NULL || out == NULL) {
        if (out) (*env)->ReleasePrimitiveArrayCritical(env, rgb, out, 0);
        if (in) (*env)->ReleasePrimitiveArrayCritical(env, yuv, in, JNI_ABORT);
        return;
    }
    const uint8_t *vu = in + pixels;
    for (int j = 0; j < height; j++) {
        for (int i = 0; i < width; i++) {
            int yy = in[(size_t) j * width + i] - 16;
            size_t ci = (size_t) (j / 2) * width + (size_t) (i / 2) * 2;
            int v = vu[ci] - 128;
            int u = vu[ci + 1] - 128;
            if (yy < 0) yy = 0;
            int y1192 = 1192 * yy;
            int r = clamp18(y1192 + 1634 * v);
            int g = clamp18(y1192 - 833 * v - 400 * u);
            int b = clamp18(y1192 + 2066 * u);
            out[(size_t) j * width + i] = (jint) (0xff000000u | ((uint32_t) (r << 6) & 0xff0000u)
                    | ((uint32_t) (g >> 2) & 0xff00u) | ((uint32_t) (b >> 10) & 0xffu));
        }
    }
    (*env)->ReleasePrimitiveArrayCritical(env, rgb, out, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, yuv, in, JNI_ABORT);
}
