/*
 * Static data for the sound pages: the cat, dog and zoo sounds, each with a name, server audio
 * URL, image and numeric id. It also holds the sayings lists and tables pairing sound ids with
 * lengths in ms. Cat ids run 1 to 4, dog ids 11 to 14 and zoo ids 21 to 26, so no id is used on
 * two pages.
 */
package com.valrobex.gouyu

import com.renlalio.baselibrary.BaseConstant
import com.valrobex.gouyu.bean.AnimalBean

/**
 * The sounds of each page, the sayings for animal to human, and the cat and dog sounds' lengths.
 */
object AnimalResources {
    /**
     * E.g. audio("cat_1") gives serverUrl followed by "/audio/cat_1.wav", a URL on the server
     * rather than a bundled file.
     */
    private fun audio(file: String) = "${BaseConstant.serverUrl}/audio/$file.wav"

    val catResources = arrayOf(
        AnimalBean("喵喵叫", audio("cat_1"), R.drawable.img_cat_1, 1),
        AnimalBean("撒娇", audio("cat_2"), R.drawable.img_cat_2, 2),
        AnimalBean("生气", audio("cat_3"), R.drawable.img_cat_3, 3),
        AnimalBean("饿了", audio("cat_4"), R.drawable.img_cat_4, 4)
    )

    val dogResources = arrayOf(
        AnimalBean("汪汪叫", audio("dog_1"), R.drawable.img_dog_1, 11),
        AnimalBean("开心", audio("dog_2"), R.drawable.img_dog_2, 12),
        AnimalBean("警告", audio("dog_3"), R.drawable.img_dog_3, 13),
        AnimalBean("委屈", audio("dog_4"), R.drawable.img_dog_4, 14)
    )

    val zooResources = arrayOf(
        AnimalBean("狮子", audio("lion"), R.drawable.img_lion, 21),
        AnimalBean("老虎", audio("tiger"), R.drawable.img_tiger, 22),
        AnimalBean("大象", audio("elephant"), R.drawable.img_elephant, 23),
        AnimalBean("马", audio("horse"), R.drawable.img_horse, 24),
        AnimalBean("牛", audio("cow"), R.drawable.img_cow, 25),
        AnimalBean("羊", audio("sheep"), R.drawable.img_sheep, 26)
    )

    /**
     * Six sayings each for cats and dogs.
     */
    val catSaying = arrayOf(
        "我饿了，快给我开罐头！",
        "摸摸我的头，再摸一下。",
        "别打扰我，我在睡觉。",
        "这个纸箱是我的了。",
        "陪我玩一会儿嘛。",
        "铲屎官，猫砂该换了。"
    )

    val dogSaying = arrayOf(
        "我们出去散步吧！",
        "你终于回来了，我好想你！",
        "那个球快扔给我！",
        "门外有人，我来保护你。",
        "我可以吃一口吗？",
        "我今天很乖哦。"
    )

    /** Sound id to its length in ms. */
    val shortCatAudioDuration = arrayOf(1 to 500, 2 to 500)
    /**
     * Every cat id from 1 to 4 appears in exactly one of the three cat tables: 1 and 2 last 500
     * ms, 3 lasts 1000 ms and 4 lasts 1500 ms.
     */
    val middleCatAudioDuration = arrayOf(3 to 1000)
    val longCatAudioDuration = arrayOf(4 to 1500)
    /**
     * Dog ids 11 and 12 last 500 ms, 13 lasts 1000 ms and 14 lasts 1500 ms; zoo ids have no entry.
     */
    val shortDogAudioDuration = arrayOf(11 to 500, 12 to 500)
    val longDogAudioDuration = arrayOf(13 to 1000, 14 to 1500)
}
