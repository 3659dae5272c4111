/*
 * Replaces the native zip library "ZipArchiveWrapper" behind the server's
 * com.valtarex.dsview.server.util.ZipArchiveWrapper (its JNI functions), which is not in the tree.
 * It is written over libzip (Debian's libzip-dev); a password set before files are added
 * encrypts them with WinZip AES-256, and opens encrypted archives for reading.
 *
 * Each Java object has its own archive, password and root path, kept in a small list here.
 * Entry names are the file's path below the root path (AddNewFile without full path), so an
 * archive written under one folder is extracted under another by ExtractFile.
 */
#include <jni.h>
#include <zip.h>

#include <errno.h>
#include <fnmatch.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define ZAW_CREATE   0x0001
#define ZAW_READONLY 0x0002

typedef struct zaw_state
{
	jobject m_ref;
	zip_t *m_zip;
	char *m_szPassword;
	char *m_szRootPath;
	struct zaw_state *m_pNext;
} zaw_state;

static zaw_state *s_pStates = NULL;
static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;

/* the state of this Java object, made on first use */
static zaw_state *getState(JNIEnv *env, jobject self)
{
	zaw_state *p;

	pthread_mutex_lock(&s_lock);
	for (p = s_pStates; p != NULL; p = p->m_pNext) {
		if ((*env)->IsSameObject(env, p->m_ref, self)) {
			break;
		}
	}
	if (p == NULL) {
		p = calloc(1, sizeof(zaw_state));
		p->m_ref = (*env)->NewWeakGlobalRef(env, self);
		p->m_pNext = s_pStates;
		s_pStates = p;
	}
	pthread_mutex_unlock(&s_lock);
	return p;
}

static void setText(char **pszField, JNIEnv *env, jstring str)
{
	const char *sz;

	free(*pszField);
	*pszField = NULL;
	if (str != NULL) {
		sz = (*env)->GetStringUTFChars(env, str, NULL);
		*pszField = strdup(sz);
		(*env)->ReleaseStringUTFChars(env, str, sz);
	}
}

static int zipError(zip_t *za)
{
	int nErr = zip_error_code_zip(zip_get_error(za));
	return nErr != 0 ? nErr : ZIP_ER_INTERNAL;
}

/* creates every folder of szPath up to its last '/' */
static int makeParents(char *szPath)
{
	char *p;

	for (p = strchr(szPath + 1, '/'); p != NULL; p = strchr(p + 1, '/')) {
		*p = '\0';
		if (mkdir(szPath, 0755) != 0 && errno != EEXIST) {
			*p = '/';
			return -1;
		}
		*p = '/';
	}
	return 0;
}

/* A "*.*" pattern matches names without a dot too, as a name ending in "." would. */
static int matches(const char *szPattern, const char *szName)
{
	char szDotted[4096];

	if (fnmatch(szPattern, szName, 0) == 0) {
		return 1;
	}
	if (strchr(szName, '.') == NULL && strlen(szName) + 2 <= sizeof(szDotted)) {
		snprintf(szDotted, sizeof(szDotted), "%s.", szName);
		return fnmatch(szPattern, szDotted, 0) == 0;
	}
	return 0;
}

/*
 * ZIP_CREATE writes a new archive (an existing file is replaced when the archive is closed),
 * ZIP_READONLY reads an existing one. 0 on success, else libzip's error code.
 */
JNIEXPORT jint JNICALL Java_com_valtarex_dsview_server_util_ZipArchiveWrapper_OpenArchive(
	JNIEnv *env, jobject self, jstring szFilePath, jint openCode)
{
	zaw_state *pState = getState(env, self);
	const char *szPath;
	int nFlags = 0;
	int nErr = 0;

	if (pState->m_zip != NULL) {
		zip_discard(pState->m_zip);
		pState->m_zip = NULL;
	}
	setText(&pState->m_szPassword, env, NULL);
	setText(&pState->m_szRootPath, env, NULL);
	if (szFilePath == NULL) {
		return ZIP_ER_INVAL;
	}
	if (openCode & ZAW_CREATE) {
		nFlags = ZIP_CREATE | ZIP_TRUNCATE;
	} else if (openCode & ZAW_READONLY) {
		nFlags = ZIP_RDONLY;
	}
	szPath = (*env)->GetStringUTFChars(env, szFilePath, NULL);
	pState->m_zip = zip_open(szPath, nFlags, &nErr);
	(*env)->ReleaseStringUTFChars(env, szFilePath, szPath);
	return pState->m_zip != NULL ? 0 : nErr;
}

/* The password encrypts the files added after it, and decrypts the files extracted. */
JNIEXPORT jint JNICALL Java_com_valtarex_dsview_server_util_ZipArchiveWrapper_SetPassword(
	JNIEnv *env, jobject self, jstring szPasswd)
{
	zaw_state *pState = getState(env, self);

	setText(&pState->m_szPassword, env, szPasswd);
	if (pState->m_zip == NULL) {
		return ZIP_ER_INVAL;
	}
	return zip_set_default_password(pState->m_zip, pState->m_szPassword) == 0 ? 0
		: zipError(pState->m_zip);
}

/* The path that AddNewFile cuts from the front of a file's path to name its entry. */
JNIEXPORT jint JNICALL Java_com_valtarex_dsview_server_util_ZipArchiveWrapper_SetRootPath(
	JNIEnv *env, jobject self, jstring szPath)
{
	setText(&getState(env, self)->m_szRootPath, env, szPath);
	return 0;
}

/*
 * The entry's name is the whole path with bFullPath, else the path below the root path, or only
 * the file's name when the path does not start with the root path. A file that is not there is
 * refused; the file is read when the archive is closed. An entry of the same name is replaced.
 */
JNIEXPORT jint JNICALL Java_com_valtarex_dsview_server_util_ZipArchiveWrapper_AddNewFile(
	JNIEnv *env, jobject self, jstring szFilePath, jboolean bFullPath)
{
	zaw_state *pState = getState(env, self);
	const char *szPath;
	const char *szName;
	const char *szRoot = pState->m_szRootPath;
	zip_source_t *pSource;
	zip_int64_t nIndex = -1;
	int nResult = 0;
	struct stat st;

	if (pState->m_zip == NULL || szFilePath == NULL) {
		return ZIP_ER_INVAL;
	}
	szPath = (*env)->GetStringUTFChars(env, szFilePath, NULL);
	if (bFullPath) {
		szName = szPath;
	} else if (szRoot != NULL && *szRoot != '\0' && strncmp(szPath, szRoot, strlen(szRoot)) == 0) {
		szName = szPath + strlen(szRoot);
	} else {
		szName = strrchr(szPath, '/') != NULL ? strrchr(szPath, '/') + 1 : szPath;
	}
	while (*szName == '/') {
		szName++;
	}

	/* libzip reads the file only at close, where one missing file fails the whole archive */
	if (stat(szPath, &st) != 0 || !S_ISREG(st.st_mode)) {
		(*env)->ReleaseStringUTFChars(env, szFilePath, szPath);
		return ZIP_ER_OPEN;
	}
	pSource = zip_source_file(pState->m_zip, szPath, 0, 0);
	if (pSource != NULL) {
		nIndex = zip_file_add(pState->m_zip, szName, pSource, ZIP_FL_OVERWRITE | ZIP_FL_ENC_UTF_8);
		if (nIndex < 0) {
			zip_source_free(pSource);
		}
	}
	if (nIndex < 0) {
		nResult = zipError(pState->m_zip);
	} else if (pState->m_szPassword != NULL
		&& zip_file_set_encryption(pState->m_zip, nIndex, ZIP_EM_AES_256, pState->m_szPassword) != 0) {
		nResult = zipError(pState->m_zip);
	}
	(*env)->ReleaseStringUTFChars(env, szFilePath, szPath);
	return nResult;
}

JNIEXPORT jint JNICALL Java_com_valtarex_dsview_server_util_ZipArchiveWrapper_SetGlobalComment(
	JNIEnv *env, jobject self, jstring szComment)
{
	zaw_state *pState = getState(env, self);
	const char *sz;
	int nResult;

	if (pState->m_zip == NULL || szComment == NULL) {
		return ZIP_ER_INVAL;
	}
	sz = (*env)->GetStringUTFChars(env, szComment, NULL);
	nResult = zip_set_archive_comment(pState->m_zip, sz, (zip_uint16_t) strlen(sz));
	(*env)->ReleaseStringUTFChars(env, szComment, sz);
	return nResult == 0 ? 0 : zipError(pState->m_zip);
}

/* null when the archive is not open or has no comment */
JNIEXPORT jstring JNICALL Java_com_valtarex_dsview_server_util_ZipArchiveWrapper_GetGlobalComment(
	JNIEnv *env, jobject self)
{
	zaw_state *pState = getState(env, self);
	const char *sz;

	if (pState->m_zip == NULL) {
		return NULL;
	}
	sz = zip_get_archive_comment(pState->m_zip, NULL, 0);
	return sz != NULL && *sz != '\0' ? (*env)->NewStringUTF(env, sz) : NULL;
}

/*
 * The indices of the entries whose name (with bFile, only the part after the last '/') matches
 * the wildcard pattern ('*', '?', "[...]"), in archive order.
 */
JNIEXPORT jintArray JNICALL Java_com_valtarex_dsview_server_util_ZipArchiveWrapper_FindMatches(
	JNIEnv *env, jobject self, jstring szPattern, jboolean bFile)
{
	zaw_state *pState = getState(env, self);
	zip_int64_t nCount = 0;
	zip_int64_t i;
	jint *pnFound;
	jsize nFound = 0;
	const char *szPat;
	const char *szName;
	jintArray result;

	if (pState->m_zip != NULL && szPattern != NULL) {
		nCount = zip_get_num_entries(pState->m_zip, 0);
	}
	pnFound = malloc(sizeof(jint) * (nCount > 0 ? nCount : 1));
	if (nCount > 0) {
		szPat = (*env)->GetStringUTFChars(env, szPattern, NULL);
		for (i = 0; i < nCount; i++) {
			szName = zip_get_name(pState->m_zip, i, 0);
			if (szName == NULL) {
				continue;
			}
			if (bFile && strrchr(szName, '/') != NULL) {
				szName = strrchr(szName, '/') + 1;
			}
			if (matches(szPat, szName)) {
				pnFound[nFound++] = (jint) i;
			}
		}
		(*env)->ReleaseStringUTFChars(env, szPattern, szPat);
	}
	result = (*env)->NewIntArray(env, nFound);
	if (result != NULL) {
		(*env)->SetIntArrayRegion(env, result, 0, nFound, pnFound);
	}
	free(pnFound);
	return result;
}

/* the entry's name, null for an index outside the archive */
JNIEXPORT jstring JNICALL Java_com_valtarex_dsview_server_util_ZipArchiveWrapper_GetFileName(
	JNIEnv *env, jobject self, jint nIndex)
{
	zaw_state *pState = getState(env, self);
	const char *szName;

	if (pState->m_zip == NULL || nIndex < 0) {
		return NULL;
	}
	szName = zip_get_name(pState->m_zip, (zip_uint64_t) nIndex, 0);
	return szName != NULL ? (*env)->NewStringUTF(env, szName) : NULL;
}

/*
 * Writes the entry to szPath joined with its name, making the folders it needs. With
 * bWithoutPath the root path, as AddNewFile cut it, is first cut from the front of the name
 * (it has no leading '/' there). False when the entry cannot be read (a wrong or missing
 * password) or written; a partly written file is removed.
 */
JNIEXPORT jboolean JNICALL Java_com_valtarex_dsview_server_util_ZipArchiveWrapper_ExtractFile(
	JNIEnv *env, jobject self, jint nIndex, jstring szPath, jboolean bWithoutPath)
{
	zaw_state *pState = getState(env, self);
	const char *szName;
	const char *szRoot = pState->m_szRootPath;
	const char *szDir;
	char *szTarget;
	char abyBuffer[8192];
	zip_file_t *pEntry;
	zip_int64_t nRead;
	FILE *pOut;
	jboolean bOk = JNI_TRUE;

	if (pState->m_zip == NULL || szPath == NULL || nIndex < 0) {
		return JNI_FALSE;
	}
	szName = zip_get_name(pState->m_zip, (zip_uint64_t) nIndex, 0);
	if (szName == NULL) {
		return JNI_FALSE;
	}
	if (bWithoutPath && szRoot != NULL) {
		while (*szRoot == '/') {
			szRoot++;
		}
		if (*szRoot != '\0' && strncmp(szName, szRoot, strlen(szRoot)) == 0) {
			szName += strlen(szRoot);
		}
	}
	szDir = (*env)->GetStringUTFChars(env, szPath, NULL);
	szTarget = malloc(strlen(szDir) + strlen(szName) + 2);
	sprintf(szTarget, "%s/%s", szDir, szName);
	(*env)->ReleaseStringUTFChars(env, szPath, szDir);

	if (makeParents(szTarget) != 0) {
		free(szTarget);
		return JNI_FALSE;
	}
	if (szTarget[strlen(szTarget) - 1] == '/') {
		bOk = (mkdir(szTarget, 0755) == 0 || errno == EEXIST) ? JNI_TRUE : JNI_FALSE;
		free(szTarget);
		return bOk;
	}

	pEntry = zip_fopen_index(pState->m_zip, (zip_uint64_t) nIndex, 0);
	if (pEntry == NULL) {
		free(szTarget);
		return JNI_FALSE;
	}
	pOut = fopen(szTarget, "wb");
	if (pOut == NULL) {
		bOk = JNI_FALSE;
	} else {
		while ((nRead = zip_fread(pEntry, abyBuffer, sizeof(abyBuffer))) > 0) {
			if (fwrite(abyBuffer, 1, (size_t) nRead, pOut) != (size_t) nRead) {
				bOk = JNI_FALSE;
				break;
			}
		}
		if (nRead < 0) {
			bOk = JNI_FALSE;
		}
		if (fclose(pOut) != 0) {
			bOk = JNI_FALSE;
		}
		if (!bOk) {
			remove(szTarget);
		}
	}
	zip_fclose(pEntry);
	free(szTarget);
	return bOk;
}

/* Writes a created archive (reading the files added); 0 on success, else libzip's error code. */
JNIEXPORT jint JNICALL Java_com_valtarex_dsview_server_util_ZipArchiveWrapper_CloseArchive(
	JNIEnv *env, jobject self)
{
	zaw_state *pState = getState(env, self);
	int nResult = 0;

	if (pState->m_zip == NULL) {
		return ZIP_ER_INVAL;
	}
	if (zip_close(pState->m_zip) != 0) {
		nResult = zipError(pState->m_zip);
		zip_discard(pState->m_zip);
	}
	pState->m_zip = NULL;
	setText(&pState->m_szPassword, env, NULL);
	setText(&pState->m_szRootPath, env, NULL);
	return nResult;
}
