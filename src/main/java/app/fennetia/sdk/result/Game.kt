/*
 * Describes a promoted game by package name, display name and banner. The banner is either a
 * resource id or an optional URL. Gson maps the snake_case keys, but bannerRes has no
 * @SerializedName, so it matches by its own name.
 */
package app.fennetia.sdk.result

import app.fennetia.sdk.ColorIds
import app.fennetia.sdk.DrawableRes2

import com.google.gson.annotations.SerializedName

//ゲーム
data class Game(
        //パッケージ名
        @SerializedName("package_name")
        val packageName: String = "",
        @SerializedName("app_name")
        //アプリ名
        val appName: String = "",
        //バナー画像(リソースid)
        val bannerRes: Int = ColorIds.default_banner,
        //バナー画像(URL)
        @SerializedName("banner_url")
        val bannerUrl: String? = null
) {
    companion object {
        //ゲームのデフォルト
        fun getDefaultList(): ArrayList<Game> {
            // A new list is built on each call, so callers may change it; these entries use
            // resource banners and leave bannerUrl null.
            return arrayListOf(Game("free.blackjack.poker.game.jp", "ブラックジャック", DrawableRes2.banner_blackjack),
                    Game("free.online.bowling.game.jp", "ボウリング", DrawableRes2.banner_bowling),
                    Game("free.darts.game.jp", "ダーツ", DrawableRes2.banner_darts),
                    Game("match3game.casual.puzzle.jp", "お菓子マッチ３", DrawableRes2.banner_match3),
                    Game("free.solitaire.card.game.jp", "ソリティア", DrawableRes2.banner_solitaire))
        }
    }
}
