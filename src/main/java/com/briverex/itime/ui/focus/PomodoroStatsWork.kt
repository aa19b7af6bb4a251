package com.briverex.itime.ui.focus

import account.AccountManager
import com.briverex.itime.Preference
import com.briverex.itime.api.PomodoroHistoryApi
import com.briverex.itime.db.repository.PomodoroHistoryRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** Keeps the focus statistics (the scenes' histories) in step with the server for a logged-in account. */
object PomodoroStatsWork : KoinComponent {
  private val historyApi by inject<PomodoroHistoryApi>()
  private var lastChartsSync: Long by Preference("focus_stats_synced_at", -1L)

  /** Uploads the histories not yet on the server and marks them synced. */
  suspend fun syncStats() {
    if (!AccountManager.isLoggedIn) return
    val pending = PomodoroHistoryRepository.findNeedSync()
    if (pending.isEmpty()) return
    if (historyApi.save(pending).isOK()) pending.forEach { PomodoroHistoryRepository.save(it, false) }
  }

  /** Downloads the histories changed since the last download (all of them the first time); errors are swallowed. */
  suspend fun syncStatsChartsQuietWithFastMode() {
    if (!AccountManager.isLoggedIn) return
    try {
      val since = System.currentTimeMillis()
      val result = historyApi.get(updateAt = lastChartsSync.takeIf { it > 0 })
      if (!result.isOK()) return
      result.data?.data?.forEach { if (PomodoroHistoryRepository.get(it.id) == null) PomodoroHistoryRepository.save(it, false) }
      lastChartsSync = since
    } catch (e: Exception) {
    }
  }
}
