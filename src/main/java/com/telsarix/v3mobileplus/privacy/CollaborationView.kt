package com.telsarix.v3mobileplus.privacy

import android.content.Context
import com.telsarix.v3mobileplus.utils.KtorClientManager
import com.igaworks.dfinery.internal.storage.DataAccessFacade
import java.io.File

/**
 * Creates the parent before the child because mkdir makes only one level; a failed mkdir is not
 * reported, and the returned directory may not exist.
 */
fun getIconDirectory(context: Context, customerCode: String): File {
    val parentDir = context.cacheDir.toString() + "/collaborationIcon"
    val filePath = parentDir + "/" + customerCode

    val parent = File(parentDir)
    if (!parent.exists()) parent.mkdir()

    val directory = File(filePath)
    if (!directory.exists()) directory.mkdir()

    return directory
}

fun getCurrentIconFile(context: Context, customerPackageName: String): File? {
    val iconDirectory = getIconDirectory(context, customerPackageName)
    return findLatestNumberedFile(iconDirectory)
}

suspend fun getIconFromIconServerAndSave(
    iconDirectory: File,
    version: Int,
    customerCode: String
): Boolean {
    val profile = DataAccessFacade().getProfile(customerCode)
    val iconFileName = profile?.faviconUrl ?: ""
    // A missing profile or empty favicon URL means no download and no file.
    if (iconFileName.isEmpty()) return false
    val byteArrAndExtension = KtorClientManager.getImageFileFromUrl(iconFileName) // 아이콘 파일 다운로드
    val bytes = byteArrAndExtension.byteArray

    if (bytes !== null) {
        // The file is named by version, so findLatestNumberedFile can read the version back from
        // the name.
        val file = File(
            iconDirectory.path,
            version.toString() + "." + byteArrAndExtension.extension
        )

        try {
            file.writeBytes(bytes)
            // 파일 쓰기 성공
            return true;
        } catch (e: java.lang.Exception) {
            // 파일 쓰기 실패
        }
    }
    // 아이콘 파일 다운로드 또는 쓰기 실패 시 false 반환
    return false
}

/**
 * Returns null when the directory can't be listed or no name holds digits; on equal numbers the
 * first file listed wins.
 */
fun findLatestNumberedFile(directory: File): File? {
    val fileList = directory.listFiles() ?: return null
    val files = mutableListOf<File>()
    fileList.forEach {
        files.add(it)
    }

    // 숫자가 포함된 이름을 가진 파일 중에서 숫자가 가장 큰 파일을 찾음
    var latestFile: File? = null
    var maxNumber = Int.MIN_VALUE

    for (file in files) {
        // 정규식을 사용하여 숫자 부분 추출
        val numberPart = "\\d+".toRegex().find(file.name)?.value
        // 숫자가 있는 파일만 확인
        if (numberPart != null) {
            val currentNumber = numberPart.toIntOrNull() ?: continue
            // 현재 숫자보다 더 큰 숫자를 가진 파일을 찾으면 업데이트
            if (currentNumber > maxNumber) {
                maxNumber = currentNumber
                latestFile = file
            }
        }
    }

    return latestFile
}

suspend fun saveCollaborationIcon(context: Context, customerCode: String) {
    val dataAccessFacade = DataAccessFacade()
    val iconDirectory = getIconDirectory(context, customerCode)

    // 버전 가져오기
    val profile = dataAccessFacade.getProfile(customerCode)
    val version = profile?.version ?: 0

    // 버전이 0 이하이면 아이콘을 저장하지 않음
    if (version <= 0) return

    // 가지고 있는 아이콘파일중에 가장 큰파일을 찾음
    val latestFile: File? = findLatestNumberedFile(iconDirectory)

    if (latestFile == null) { // 아이콘파일 중에 가장 큰파일이 없으면
        getIconFromIconServerAndSave(iconDirectory, version, customerCode)
        return
    }
    // 아이콘이 있는 경우에는,
    // 서버에서 내려받은 버전이랑 클라이언트 아이콘 버전 (=가장 큰 파일 버전) 과 비교하여, 클라이언트 아이콘 버전이 더 낮은 경우 내려받고 이전 버전 아이콘 삭제.
    // 클라이언트 아이콘 버전이 더 높거나 같은 경우엔 그냥 종료
    // 클라이언트 아이콘파일의 버전 추출
    val iconFileVersion =
        "\\d+".toRegex().find(latestFile.name)?.value?.toIntOrNull()
            ?: 0

    // Equal versions skip the download, so the stored icon is reused until the profile version
    // rises; e.g. profile 3 with "2.png" downloads "3.png", but "3.png" keeps it.
    if (version <= iconFileVersion) return
    // 서버버전이 변하지 않은 경우엔 아이콘 파일을 그대로 둠

    val canBeDeleted = getIconFromIconServerAndSave(iconDirectory, version, customerCode)
    // The old file is removed only after the new one is written, so a failed download or write
    // leaves the previous icon in place.
    if (canBeDeleted) {
        try {
            latestFile.delete()
        } catch (_: Exception) {
        }
    }
    // 아이콘 파일 두개 중복 안되게 기존 아이콘파일 정리
}
