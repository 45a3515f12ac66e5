/*
 * Builds an RxJava consumer that writes a fetched page of albums into state under categoryId and
 * clears the loading, appending, refreshing and error fields.
 */
package com.ixtenix.fulllivetool.ui.material

import androidx.compose.runtime.snapshots.SnapshotStateMap

import io.reactivex.rxjava3.functions.Consumer

fun wallpaperListConsumer(
    targetPage: Int,
    current: WallpaperListState,
    state: SnapshotStateMap<Long, WallpaperListState>,
    categoryId: Long
): Consumer<WallpaperListResponse> =
    Consumer { response ->
        val list = response.list.orEmpty()
        // Only later pages are merged with the loaded albums and deduplicated by id
        val mergedAlbums = if (targetPage == 1) {
            list
        } else {
            (current.albums + list).distinctBy { it.id }
        }
        // A missing page number falls back to targetPage and a missing total to the current page,
        // which makes hasMore false; page 2 of 5 gives hasMore true.
        val currentPage = response.pageNumber ?: targetPage
        val totalPages = response.totalPage ?: currentPage
        state[categoryId] = current.copy(
            isLoading = false,
            isAppending = false,
            isRefreshing = false,
            errorMessage = null,
            albums = mergedAlbums,
            pageNo = currentPage,
            hasMore = currentPage < totalPages
        )
    }
