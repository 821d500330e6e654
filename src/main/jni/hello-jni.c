/* Uninstall observer of QuickWorkAvoidUninstall.init(userSerial, url): a detached watcher that runs
 * "am start --user <serial> -a android.intent.action.VIEW -d <url>" once the app's data dir is gone. */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/file.h>
#include <sys/stat.h>
#include <sys/syscall.h>
#include <sys/wait.h>
#include <unistd.h>

static void clear(JNIEnv *env) {
	if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* ActivityThread.currentApplication().getApplicationInfo().dataDir, or NULL */
static jstring app_data_dir(JNIEnv *env) {
	jclass at = (*env)->FindClass(env, "android/app/ActivityThread");
	if (at == NULL) { clear(env); return NULL; }
	jmethodID cur = (*env)->GetStaticMethodID(env, at, "currentApplication", "()Landroid/app/Application;");
	jobject app = cur ? (*env)->CallStaticObjectMethod(env, at, cur) : NULL;
	clear(env);
	if (app == NULL) return NULL;
	jmethodID gai = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, app), "getApplicationInfo",
			"()Landroid/content/pm/ApplicationInfo;");
	jobject ai = gai ? (*env)->CallObjectMethod(env, app, gai) : NULL;
	clear(env);
	if (ai == NULL) return NULL;
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, ai), "dataDir", "Ljava/lang/String;");
	jstring dir = f ? (jstring) (*env)->GetObjectField(env, ai, f) : NULL;
	clear(env);
	return dir;
}

static char *dup_utf(JNIEnv *env, jstring s) {
	if (s == NULL) return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = c ? strdup(c) : NULL;
	if (c) (*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static void close_fds(int lo, int hi) {
	if (lo <= hi && syscall(SYS_close_range, lo, hi == 65535 ? ~0U : (unsigned) hi, 0) != 0)
		for (; lo <= hi; lo++) close(lo);
}

/* The watcher: polls every second, holds the lock of its dir, becomes "am" once the dir is gone. */
static void watch(const char *dir, int lock, char **argv) {
	struct stat st;
	int null = open("/dev/null", O_RDWR);
	dup2(null, 0); dup2(null, 1); dup2(null, 2);
	close_fds(3, lock - 1);
	close_fds(lock + 1, 65535);
	while (stat(dir, &st) == 0) sleep(1);
	execvp("am", argv);
	_exit(127);
}

JNIEXPORT jint JNICALL Java_com_h3c_avoidUninstall_QuickWorkAvoidUninstall_init(JNIEnv *env, jobject self,
		jstring jserial, jstring jurl) {
	(void) self;
	char *dir = getenv("QUICKWORK_DATA_DIR") ? strdup(getenv("QUICKWORK_DATA_DIR")) : NULL;
	if (dir == NULL) dir = dup_utf(env, app_data_dir(env));
	if (dir == NULL) dir = strdup("/data/data/com.jalvonex.quickwork");
	char *serial = dup_utf(env, jserial), *url = dup_utf(env, jurl);
	struct stat st;
	if (url == NULL || stat(dir, &st) != 0) return -1;

	unsigned long h = 5381; /* one watcher per data dir: flock on /tmp/hello-jni-<hash>.lock */
	for (const char *p = dir; *p; p++) h = h * 33 + (unsigned char) *p;
	char lockpath[64];
	snprintf(lockpath, sizeof lockpath, "/tmp/hello-jni-%lx.lock", h);
	int lock = open(lockpath, O_RDWR | O_CREAT | O_CLOEXEC, 0600);
	if (lock < 0) return -1;
	if (flock(lock, LOCK_EX | LOCK_NB) != 0) { close(lock); return -1; }

	char *argv[10] = { "am", "start" };
	int n = 2;
	if (serial) { argv[n++] = "--user"; argv[n++] = serial; }
	argv[n++] = "-a"; argv[n++] = "android.intent.action.VIEW"; argv[n++] = "-d"; argv[n++] = url; argv[n] = NULL;

	int pipefd[2];
	if (pipe(pipefd) != 0) { close(lock); return -1; }
	pid_t pid = fork();
	if (pid == 0) { /* child: new session, fork the watcher, report its pid, leave */
		setsid();
		pid_t w = fork();
		if (w == 0) { close(pipefd[0]); close(pipefd[1]); watch(dir, lock, argv); }
		write(pipefd[1], &w, sizeof w);
		_exit(0);
	}
	close(pipefd[1]);
	close(lock); /* the watcher keeps its own copy of the lock */
	pid_t w = -1;
	if (pid > 0) {
		if (read(pipefd[0], &w, sizeof w) != sizeof w) w = -1;
		waitpid(pid, NULL, 0);
	}
	close(pipefd[0]);
	free(dir); free(serial); free(url);
	return (jint) w;
}
