package app.belmefen

import app.belmefen.web.WebBasedRvManager
import com.applovin.mediation.MaxRewardedAdListener

/**
 * What RewardedVideoAdManager reports: the callbacks of its AppLovin MAX units and of its
 * web-based rewarded video.
 */
interface BelmeFenListener : MaxRewardedAdListener, WebBasedRvManager.RewardListener
