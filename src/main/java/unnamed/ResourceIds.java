/*
 * Holds a fixed table of integers: 487 named int fields whose values all lie between 0x00 and
 * 0x42, followed by fifty-six int arrays of much larger decimal values. Nothing here computes
 * anything; other code reads these fields by name. The scalar fields are compile-time constants,
 * so javac copies their values into each class that uses them. The arrays are built once, when the
 * class is initialized, and every reader shares those same objects. Values repeat freely among the
 * scalars, so a value alone never tells which field it came from.
 */
package unnamed;

/**
 * Final, with only static members, so it holds no instance state and cannot be subclassed; callers
 * read fields as ResourceIds.NAME. Each int field is a static final with a constant initializer,
 * so a caller compiled against one value keeps that value until the caller itself is recompiled.
 * Changing a number here therefore needs a rebuild of every class that uses it.
 */
public final class ResourceIds {
  /**
   * ID_3 and ID_6 hold 0x41 (65) and 0x42 (66), the two largest scalar values in the class. ID_4
   * and ID_9 both hold 0x00, so two fields with equal values here are still distinct names.
   */
  public static final int ID_1 = 0x02;

  public static final int ID_2 = 0x0b;

  public static final int ID_3 = 0x41;

  public static final int ID_4 = 0x00;

  public static final int ID_5 = 0x0c;

  public static final int ID_6 = 0x42;

  public static final int ID_7 = 0x01;

  public static final int ID_8 = 0x0d;

  public static final int ID_9 = 0x00;

  public static final int ID_10 = 0x02;

  public static final int ID_11 = 0x0e;

  public static final int ID_12 = 0x01;

  public static final int ID_13 = 0x03;

  public static final int ID_14 = 0x0f;

  public static final int ID_15 = 0x02;

  public static final int ID_16 = 0x04;

  public static final int ID_17 = 0x10;

  public static final int ID_18 = 0x00;

  public static final int ID_19 = 0x05;

  public static final int ID_20 = 0x11;

  public static final int ID_21 = 0x01;

  public static final int ID_22 = 0x06;

  public static final int ID_23 = 0x12;

  public static final int ID_24 = 0x02;

  public static final int ID_25 = 0x07;

  public static final int ID_26 = 0x13;

  public static final int ID_27 = 0x03;

  public static final int ID_28 = 0x08;

  public static final int ID_29 = 0x14;

  public static final int ID_30 = 0x04;

  public static final int ID_31 = 0x09;

  public static final int ID_32 = 0x15;

  public static final int ID_33 = 0x05;

  public static final int ID_34 = 0x0a;

  public static final int ID_35 = 0x16;

  public static final int ID_36 = 0x06;

  public static final int ID_37 = 0x0b;

  public static final int ID_38 = 0x17;

  /**
   * The first of each group climbs from 0x07 at ID_78 to 0x15 at ID_120. It then drops to 0x00 at
   * ID_123 and runs up to 0x07 at ID_144, holds 0x00 again at ID_147 and ID_150, and ends at 0x01
   * in ID_153.
   */
  public static final int ID_39 = 0x07;

  public static final int ID_40 = 0x0c;

  public static final int ID_41 = 0x18;

  public static final int ID_42 = 0x0d;

  public static final int ID_43 = 0x19;

  public static final int ID_44 = 0x0e;

  public static final int ID_45 = 0x1a;

  public static final int ID_46 = 0x0f;

  public static final int ID_47 = 0x1b;

  public static final int ID_48 = 0x10;

  public static final int ID_49 = 0x1c;

  public static final int ID_50 = 0x11;

  public static final int ID_51 = 0x1d;

  public static final int ID_52 = 0x12;

  public static final int ID_53 = 0x1e;

  public static final int ID_54 = 0x13;

  public static final int ID_55 = 0x1f;

  public static final int ID_56 = 0x14;

  public static final int ID_57 = 0x20;

  public static final int ID_58 = 0x15;

  public static final int ID_59 = 0x21;

  /**
   * From ID_123 to ID_145 the first and middle names of each group hold the same value, 0x00
   * through 0x07. For example, ID_135 and ID_136 are both 0x04, so a comparison by value cannot
   * tell them apart.
   */
  public static final int ID_60 = 0x16;

  public static final int ID_61 = 0x22;

  public static final int ID_62 = 0x17;

  public static final int ID_63 = 0x23;

  public static final int ID_64 = 0x18;

  public static final int ID_65 = 0x24;

  public static final int ID_78 = 0x07;

  public static final int ID_79 = 0x19;

  public static final int ID_80 = 0x25;

  public static final int ID_81 = 0x08;

  public static final int ID_82 = 0x00;

  public static final int ID_83 = 0x26;

  public static final int ID_84 = 0x09;

  public static final int ID_85 = 0x01;

  public static final int ID_86 = 0x27;

  public static final int ID_87 = 0x0a;

  public static final int ID_88 = 0x02;

  public static final int ID_89 = 0x28;

  public static final int ID_90 = 0x0b;

  public static final int ID_91 = 0x03;

  public static final int ID_92 = 0x29;

  public static final int ID_93 = 0x0c;

  public static final int ID_94 = 0x04;

  public static final int ID_95 = 0x2a;

  public static final int ID_96 = 0x0d;

  public static final int ID_97 = 0x05;

  public static final int ID_98 = 0x2b;

  public static final int ID_99 = 0x0e;

  /**
   * This run of eight names, ID_179 to ID_186, climbs from 0x01 rather than 0x00, so its largest
   * value is 0x08, not 0x07.
   */
  public static final int ID_100 = 0x06;

  public static final int ID_101 = 0x2c;

  public static final int ID_102 = 0x0f;

  public static final int ID_103 = 0x07;

  public static final int ID_104 = 0x2d;

  public static final int ID_105 = 0x10;

  public static final int ID_106 = 0x08;

  public static final int ID_107 = 0x2e;

  public static final int ID_108 = 0x11;

  public static final int ID_109 = 0x09;

  public static final int ID_110 = 0x2f;

  /**
   * ID_201 to ID_221 climb without a break from 0x00 to 0x14, twenty-one values. ID_222 then
   * stands alone at 0x03, the same value as ID_204.
   */
  public static final int ID_111 = 0x12;

  public static final int ID_112 = 0x0a;

  public static final int ID_113 = 0x30;

  public static final int ID_114 = 0x13;

  public static final int ID_115 = 0x0c;

  public static final int ID_116 = 0x31;

  public static final int ID_117 = 0x14;

  public static final int ID_118 = 0x0e;

  public static final int ID_119 = 0x32;

  public static final int ID_120 = 0x15;

  public static final int ID_121 = 0x00;

  /**
   * ID_223 to ID_260 form the longest unbroken run in the class: thirty-eight values from 0x00 to
   * 0x25, each equal to the name's number minus 223. For example, ID_240 holds 17, which is 0x11.
   */
  public static final int ID_122 = 0x33;

  public static final int ID_123 = 0x00;

  public static final int ID_124 = 0x00;

  public static final int ID_125 = 0x34;

  public static final int ID_126 = 0x01;

  public static final int ID_127 = 0x01;

  public static final int ID_128 = 0x35;

  public static final int ID_129 = 0x02;

  public static final int ID_130 = 0x02;

  public static final int ID_131 = 0x36;

  public static final int ID_132 = 0x03;

  public static final int ID_133 = 0x03;

  public static final int ID_134 = 0x37;

  public static final int ID_135 = 0x04;

  public static final int ID_136 = 0x04;

  public static final int ID_137 = 0x38;

  public static final int ID_138 = 0x05;

  public static final int ID_139 = 0x05;

  public static final int ID_140 = 0x3b;

  /**
   * The climb resumes at 0x27 rather than 0x26, so ID_261 to ID_263 hold 0x27 to 0x29 and no name
   * in this run holds 0x26.
   */
  public static final int ID_141 = 0x06;

  public static final int ID_142 = 0x06;

  public static final int ID_143 = 0x3c;

  public static final int ID_144 = 0x07;

  public static final int ID_145 = 0x07;

  public static final int ID_146 = 0x3d;

  public static final int ID_147 = 0x00;

  public static final int ID_148 = 0x08;

  public static final int ID_149 = 0x3e;

  /**
   * ID_279 to ID_301 climb from 0x00 to 0x16 without a break, twenty-three values, each equal to
   * its number minus 279. For example, ID_290 holds 11, which is 0x0b.
   */
  public static final int ID_150 = 0x00;

  public static final int ID_151 = 0x09;

  public static final int ID_152 = 0x3f;

  public static final int ID_153 = 0x01;

  public static final int ID_154 = 0x0a;

  public static final int ID_155 = 0x40;

  public static final int ID_156 = 0x00;

  public static final int ID_157 = 0x01;

  public static final int ID_158 = 0x02;

  public static final int ID_159 = 0x03;

  public static final int ID_160 = 0x04;

  public static final int ID_161 = 0x05;

  public static final int ID_162 = 0x06;

  public static final int ID_163 = 0x07;

  public static final int ID_164 = 0x00;

  public static final int ID_165 = 0x01;

  /**
   * ID_311 to ID_323 run from 0x00 to 0x0c. ID_324 and ID_325 continue at 0x0f and 0x10, so 0x0d
   * and 0x0e are not held in this stretch.
   */
  public static final int ID_166 = 0x02;

  public static final int ID_167 = 0x00;

  public static final int ID_168 = 0x01;

  public static final int ID_169 = 0x02;

  public static final int ID_170 = 0x03;

  public static final int ID_171 = 0x04;

  public static final int ID_172 = 0x05;

  public static final int ID_173 = 0x06;

  public static final int ID_174 = 0x07;

  public static final int ID_175 = 0x08;

  public static final int ID_176 = 0x09;

  public static final int ID_177 = 0x0a;

  public static final int ID_178 = 0x0b;

  public static final int ID_179 = 0x01;

  public static final int ID_180 = 0x02;

  public static final int ID_181 = 0x03;

  public static final int ID_182 = 0x04;

  public static final int ID_183 = 0x05;

  public static final int ID_184 = 0x06;

  public static final int ID_185 = 0x07;

  public static final int ID_186 = 0x08;

  public static final int ID_187 = 0x00;

  public static final int ID_188 = 0x01;

  public static final int ID_189 = 0x02;

  public static final int ID_190 = 0x03;

  public static final int ID_191 = 0x04;

  public static final int ID_192 = 0x05;

  public static final int ID_193 = 0x06;

  public static final int ID_194 = 0x07;

  public static final int ID_195 = 0x08;

  public static final int ID_196 = 0x09;

  public static final int ID_197 = 0x0a;

  public static final int ID_198 = 0x0b;

  public static final int ID_199 = 0x00;

  public static final int ID_200 = 0x01;

  public static final int ID_201 = 0x00;

  public static final int ID_202 = 0x01;

  public static final int ID_203 = 0x02;

  public static final int ID_204 = 0x03;

  public static final int ID_205 = 0x04;

  public static final int ID_206 = 0x05;

  public static final int ID_207 = 0x06;

  public static final int ID_208 = 0x07;

  public static final int ID_209 = 0x08;

  public static final int ID_210 = 0x09;

  public static final int ID_211 = 0x0a;

  public static final int ID_212 = 0x0b;

  public static final int ID_213 = 0x0c;

  public static final int ID_214 = 0x0d;

  public static final int ID_215 = 0x0e;

  public static final int ID_216 = 0x0f;

  public static final int ID_217 = 0x10;

  public static final int ID_218 = 0x11;

  public static final int ID_219 = 0x12;

  public static final int ID_220 = 0x13;

  public static final int ID_221 = 0x14;

  public static final int ID_222 = 0x03;

  public static final int ID_223 = 0x00;

  public static final int ID_224 = 0x01;

  public static final int ID_225 = 0x02;

  public static final int ID_226 = 0x03;

  public static final int ID_227 = 0x04;

  public static final int ID_228 = 0x05;

  /**
   * ID_437 to ID_464 climb from 0x00 to 0x1b, twenty-eight values. ID_465 to ID_469 continue at
   * 0x1e to 0x22, so no name in this stretch holds 0x1c or 0x1d.
   */
  public static final int ID_229 = 0x06;

  public static final int ID_230 = 0x07;

  public static final int ID_231 = 0x08;

  public static final int ID_232 = 0x09;

  public static final int ID_233 = 0x0a;

  public static final int ID_234 = 0x0b;

  public static final int ID_235 = 0x0c;

  public static final int ID_236 = 0x0d;

  public static final int ID_237 = 0x0e;

  public static final int ID_238 = 0x0f;

  public static final int ID_239 = 0x10;

  public static final int ID_240 = 0x11;

  public static final int ID_241 = 0x12;

  public static final int ID_242 = 0x13;

  public static final int ID_243 = 0x14;

  public static final int ID_244 = 0x15;

  public static final int ID_245 = 0x16;

  public static final int ID_246 = 0x17;

  public static final int ID_247 = 0x18;

  public static final int ID_248 = 0x19;

  public static final int ID_249 = 0x1a;

  public static final int ID_250 = 0x1b;

  public static final int ID_251 = 0x1c;

  public static final int ID_252 = 0x1d;

  /**
   * ID_485 to ID_491 run from 0x00 to 0x06, and ID_492 and ID_493 continue at 0x09 and 0x0a. The
   * last run is ID_494 at 0x00, followed by ID_495 to ID_499 at 0x02 to 0x06.
   */
  public static final int ID_253 = 0x1e;

  public static final int ID_254 = 0x1f;

  public static final int ID_255 = 0x20;

  public static final int ID_256 = 0x21;

  public static final int ID_257 = 0x22;

  public static final int ID_258 = 0x23;

  public static final int ID_259 = 0x24;

  public static final int ID_260 = 0x25;

  public static final int ID_261 = 0x27;

  public static final int ID_262 = 0x28;

  public static final int ID_263 = 0x29;

  public static final int ID_264 = 0x00;

  public static final int ID_265 = 0x01;

  public static final int ID_266 = 0x02;

  public static final int ID_267 = 0x03;

  public static final int ID_268 = 0x04;

  public static final int ID_269 = 0x05;

  public static final int ID_270 = 0x06;

  public static final int ID_271 = 0x00;

  public static final int ID_272 = 0x01;

  public static final int ID_273 = 0x02;

  public static final int ID_274 = 0x00;

  public static final int ID_275 = 0x01;

  public static final int ID_276 = 0x00;

  public static final int ID_277 = 0x01;

  public static final int ID_278 = 0x02;

  public static final int ID_279 = 0x00;

  public static final int ID_280 = 0x01;

  public static final int ID_281 = 0x02;

  public static final int ID_282 = 0x03;

  public static final int ID_283 = 0x04;

  public static final int ID_284 = 0x05;

  public static final int ID_285 = 0x06;

  public static final int ID_286 = 0x07;

  public static final int ID_287 = 0x08;

  public static final int ID_288 = 0x09;

  public static final int ID_289 = 0x0a;

  public static final int ID_290 = 0x0b;

  public static final int ID_291 = 0x0c;

  public static final int ID_292 = 0x0d;

  public static final int ID_293 = 0x0e;

  public static final int ID_294 = 0x0f;

  public static final int ID_295 = 0x10;

  public static final int ID_296 = 0x11;

  public static final int ID_297 = 0x12;

  public static final int ID_298 = 0x13;

  public static final int ID_299 = 0x14;

  public static final int ID_300 = 0x15;

  public static final int ID_301 = 0x16;

  public static final int ID_302 = 0x00;

  public static final int ID_303 = 0x01;

  public static final int ID_304 = 0x00;

  public static final int ID_305 = 0x02;

  public static final int ID_306 = 0x03;

  public static final int ID_307 = 0x04;

  public static final int ID_308 = 0x05;

  public static final int ID_309 = 0x00;

  public static final int ID_310 = 0x01;

  public static final int ID_311 = 0x00;

  public static final int ID_312 = 0x01;

  public static final int ID_313 = 0x02;

  public static final int ID_314 = 0x03;

  public static final int ID_315 = 0x04;

  public static final int ID_316 = 0x05;

  public static final int ID_317 = 0x06;

  public static final int ID_318 = 0x07;

  public static final int ID_319 = 0x08;

  public static final int ID_320 = 0x09;

  public static final int ID_321 = 0x0a;

  public static final int ID_322 = 0x0b;

  public static final int ID_323 = 0x0c;

  public static final int ID_324 = 0x0f;

  public static final int ID_325 = 0x10;

  public static final int ID_326 = 0x00;

  public static final int ID_327 = 0x00;

  public static final int ID_328 = 0x01;

  public static final int ID_329 = 0x00;

  public static final int ID_330 = 0x01;

  public static final int ID_331 = 0x02;

  public static final int ID_332 = 0x03;

  public static final int ID_333 = 0x04;

  public static final int ID_334 = 0x05;

  public static final int ID_335 = 0x00;

  public static final int ID_336 = 0x01;

  public static final int ID_337 = 0x00;

  public static final int ID_338 = 0x01;

  public static final int ID_339 = 0x02;

  public static final int ID_340 = 0x00;

  public static final int ID_341 = 0x01;

  public static final int ID_342 = 0x02;

  public static final int ID_343 = 0x03;

  public static final int ID_344 = 0x04;

  public static final int ID_345 = 0x05;

  public static final int ID_346 = 0x06;

  public static final int ID_347 = 0x07;

  public static final int ID_348 = 0x08;

  public static final int ID_349 = 0x09;

  public static final int ID_350 = 0x0a;

  public static final int ID_351 = 0x0b;

  public static final int ID_352 = 0x0c;

  public static final int ID_353 = 0x0d;

  public static final int ID_354 = 0x0e;

  public static final int ID_355 = 0x0f;

  public static final int ID_356 = 0x10;

  public static final int ID_357 = 0x13;

  public static final int ID_358 = 0x14;

  public static final int ID_359 = 0x00;

  public static final int ID_360 = 0x01;

  public static final int ID_361 = 0x02;

  public static final int ID_362 = 0x01;

  public static final int ID_363 = 0x02;

  public static final int ID_364 = 0x03;

  public static final int ID_365 = 0x04;

  public static final int ID_366 = 0x06;

  public static final int ID_367 = 0x07;

  public static final int ID_368 = 0x08;

  public static final int ID_369 = 0x09;

  public static final int ID_370 = 0x00;

  public static final int ID_371 = 0x01;

  public static final int ID_372 = 0x02;

  public static final int ID_373 = 0x03;

  public static final int ID_374 = 0x04;

  public static final int ID_375 = 0x05;

  public static final int ID_376 = 0x06;

  public static final int ID_377 = 0x07;

  public static final int ID_378 = 0x08;

  public static final int ID_379 = 0x09;

  public static final int ID_380 = 0x00;

  public static final int ID_381 = 0x01;

  public static final int ID_382 = 0x02;

  public static final int ID_383 = 0x03;

  public static final int ID_384 = 0x04;

  public static final int ID_385 = 0x05;

  public static final int ID_386 = 0x06;

  public static final int ID_387 = 0x07;

  public static final int ID_388 = 0x0b;

  public static final int ID_389 = 0x0c;

  public static final int ID_390 = 0x00;

  public static final int ID_391 = 0x01;

  public static final int ID_392 = 0x02;

  public static final int ID_393 = 0x00;

  public static final int ID_394 = 0x01;

  public static final int ID_395 = 0x02;

  public static final int ID_396 = 0x03;

  public static final int ID_397 = 0x04;

  public static final int ID_398 = 0x00;

  public static final int ID_399 = 0x01;

  public static final int ID_400 = 0x00;

  public static final int ID_401 = 0x01;

  public static final int ID_402 = 0x00;

  public static final int ID_403 = 0x01;

  public static final int ID_404 = 0x02;

  public static final int ID_405 = 0x00;

  public static final int ID_406 = 0x01;

  public static final int ID_407 = 0x02;

  public static final int ID_408 = 0x00;

  public static final int ID_409 = 0x01;

  public static final int ID_410 = 0x02;

  public static final int ID_411 = 0x03;

  public static final int ID_412 = 0x04;

  public static final int ID_413 = 0x00;

  public static final int ID_414 = 0x01;

  public static final int ID_415 = 0x02;

  public static final int ID_416 = 0x03;

  public static final int ID_417 = 0x04;

  public static final int ID_418 = 0x00;

  public static final int ID_419 = 0x01;

  public static final int ID_420 = 0x02;

  public static final int ID_421 = 0x03;

  public static final int ID_422 = 0x04;

  public static final int ID_423 = 0x05;

  public static final int ID_424 = 0x06;

  public static final int ID_425 = 0x07;

  public static final int ID_426 = 0x08;

  public static final int ID_427 = 0x09;

  public static final int ID_428 = 0x0a;

  public static final int ID_429 = 0x0b;

  public static final int ID_430 = 0x0c;

  public static final int ID_431 = 0x0d;

  public static final int ID_432 = 0x00;

  public static final int ID_433 = 0x01;

  public static final int ID_434 = 0x02;

  public static final int ID_435 = 0x03;

  public static final int ID_436 = 0x04;

  public static final int ID_437 = 0x00;

  public static final int ID_438 = 0x01;

  public static final int ID_439 = 0x02;

  public static final int ID_440 = 0x03;

  public static final int ID_441 = 0x04;

  public static final int ID_442 = 0x05;

  public static final int ID_443 = 0x06;

  public static final int ID_444 = 0x07;

  public static final int ID_445 = 0x08;

  public static final int ID_446 = 0x09;

  public static final int ID_447 = 0x0a;

  public static final int ID_448 = 0x0b;

  public static final int ID_449 = 0x0c;

  public static final int ID_450 = 0x0d;

  public static final int ID_451 = 0x0e;

  public static final int ID_452 = 0x0f;

  public static final int ID_453 = 0x10;

  public static final int ID_454 = 0x11;

  public static final int ID_455 = 0x12;

  public static final int ID_456 = 0x13;

  public static final int ID_457 = 0x14;

  public static final int ID_458 = 0x15;

  public static final int ID_459 = 0x16;

  public static final int ID_460 = 0x17;

  public static final int ID_461 = 0x18;

  public static final int ID_462 = 0x19;

  public static final int ID_463 = 0x1a;

  public static final int ID_464 = 0x1b;

  public static final int ID_465 = 0x1e;

  public static final int ID_466 = 0x1f;

  public static final int ID_467 = 0x20;

  public static final int ID_468 = 0x21;

  public static final int ID_469 = 0x22;

  public static final int ID_470 = 0x00;

  public static final int ID_471 = 0x00;

  public static final int ID_472 = 0x01;

  public static final int ID_473 = 0x00;

  public static final int ID_474 = 0x00;

  public static final int ID_475 = 0x00;

  public static final int ID_476 = 0x01;

  public static final int ID_477 = 0x02;

  public static final int ID_478 = 0x03;

  public static final int ID_479 = 0x04;

  public static final int ID_480 = 0x05;

  public static final int ID_481 = 0x06;

  public static final int ID_482 = 0x07;

  public static final int ID_483 = 0x08;

  public static final int ID_484 = 0x09;

  public static final int ID_485 = 0x00;

  public static final int ID_486 = 0x01;

  public static final int ID_487 = 0x02;

  public static final int ID_488 = 0x03;

  public static final int ID_489 = 0x04;

  public static final int ID_490 = 0x05;

  public static final int ID_491 = 0x06;

  public static final int ID_492 = 0x09;

  public static final int ID_493 = 0x0a;

  public static final int ID_494 = 0x00;

  public static final int ID_495 = 0x02;

  public static final int ID_496 = 0x03;

  public static final int ID_497 = 0x04;

  public static final int ID_498 = 0x05;

  public static final int ID_499 = 0x06;

  /**
   * Each array below lists its entries in strictly ascending order, and every entry falls into one
   * of two bands: 16842754 to 16844165, or 2130903076 to 2130904285. All are below
   * Integer.MAX_VALUE (2147483647), so each literal fits an int. Where an array mixes the bands,
   * the lower-band entries come first, as in the three that open this one. A trailing comma is
   * legal Java and adds no element, so this array has eight entries, at indices 0 to 7.
   */
  public static final int[] STYLEABLE_1 = new int[] {16842964, 16843919, 16844096, 2130903428, 2130903456, 2130903706, 2130903707, 2130904052,};

  /**
   * Three consecutive upper-band entries. As with every array here, final fixes only the
   * reference, not the contents: the elements stay writable, and because all readers share one
   * array object, a write through any of them is seen by the rest.
   */
  public static final int[] STYLEABLE_2 = new int[] {2130903702, 2130903703, 2130903704,};

  public static final int[] STYLEABLE_3 = new int[] {2130903117, 2130903127, 2130903128, 2130903130, 2130903131, 2130903132, 2130903556, 2130903557, 2130903797, 2130903876, 2130904254, 2130904255,};

  public static final int[] STYLEABLE_4 = new int[] {16843065, 2130903545, 2130903582, 2130903826, 2130904001, 2130904003, 2130904229, 2130904232, 2130904234,};

  public static final int[] STYLEABLE_5 = new int[] {2130903125, 2130903428, 2130903473, 2130903474, 2130903475, 2130903476, 2130903477, 2130903548, 2130903868, 2130903890, 2130903892, 2130903893,};

  public static final int[] STYLEABLE_6 = new int[] {16843072, 2130903598,};

  /**
   * Twenty-two entries: three from the lower band, then nineteen from the upper. All seven entries
   * of STYLEABLE_22 also appear here: 2130903753 to 2130903755, and 2130903890, 2130903892,
   * 2130903893 and 2130903896.
   */
  public static final int[] STYLEABLE_7 = new int[] {16843039, 16843040, 16843840, 2130903125, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903145, 2130903146, 2130903147, 2130903534, 2130903753, 2130903754, 2130903755, 2130903890, 2130903892, 2130903893, 2130903896, 2130903994, 2130903997,};

  public static final int[] STYLEABLE_8 = new int[] {16843071, 16843072, 2130903185, 2130903186, 2130903187, 2130903189, 2130903190, 2130903191, 2130903331, 2130903332, 2130903334, 2130903335, 2130903337,};

  /**
   * Forty-two entries: seven from the lower band, then thirty-five from the upper. An entry's
   * index is its position in the literal, so inserting or removing a value shifts the index of
   * every entry after it.
   */
  public static final int[] STYLEABLE_9 = new int[] {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903212, 2130903213, 2130903217, 2130903218, 2130903220, 2130903221, 2130903222, 2130903224, 2130903225, 2130903226, 2130903227, 2130903228, 2130903229, 2130903230, 2130903235, 2130903236, 2130903237, 2130903239, 2130903255, 2130903256, 2130903257, 2130903258, 2130903259, 2130903260, 2130903261, 2130903445, 2130903546, 2130903560, 2130903565, 2130903966, 2130903994, 2130903997, 2130904005, 2130904160, 2130904175,};

  public static final int[] STYLEABLE_10 = new int[] {2130903211, 2130903231, 2130903232, 2130903233, 2130903991, 2130904015, 2130904017,};

  public static final int[] STYLEABLE_11 = new int[] {2130903583, 2130903585, 2130903586,};

  public static final int[] STYLEABLE_12 = new int[] {2130903251, 2130903254,};

  public static final int[] STYLEABLE_13 = new int[] {2130903252, 2130903785, 2130903992,};

  public static final int[] STYLEABLE_14 = new int[] {2130903266, 2130903267, 2130903268, 2130903338, 2130903458, 2130903459, 2130903460, 2130903461, 2130903462, 2130903463, 2130903464, 2130903465, 2130903472, 2130903529, 2130903800, 2130903973, 2130903975, 2130904053, 2130904202, 2130904204, 2130904205, 2130904212, 2130904216,};

  public static final int[] STYLEABLE_15 = new int[] {2130903640, 2130903641,};

  public static final int[] STYLEABLE_16 = new int[] {2130903265, 2130903428, 2130903466, 2130903546, 2130904005, 2130904010,};

  public static final int[] STYLEABLE_17 = new int[] {2130903137, 2130903138,};

  /**
   * Seventeen entries: one lower-band value, 16842766, followed by sixteen from the upper band.
   */
  public static final int[] STYLEABLE_18 = new int[] {16842766, 2130903125, 2130903126, 2130903152, 2130903428, 2130903445, 2130903478, 2130903479, 2130903546, 2130903558, 2130903799, 2130903940, 2130903966, 2130903994, 2130903997, 2130904005, 2130904250,};

  /**
   * A single entry, equal to the first entry of STYLEABLE_17.
   */
  public static final int[] STYLEABLE_19 = new int[] {2130903137,};

  public static final int[] STYLEABLE_20 = new int[] {2130903615, 2130903710,};

  public static final int[] STYLEABLE_21 = new int[] {16843017, 16843264, 2130903530,};

  public static final int[] STYLEABLE_22 = new int[] {2130903753, 2130903754, 2130903755, 2130903890, 2130903892, 2130903893, 2130903896,};

  public static final int[] STYLEABLE_23 = new int[] {2130903580, 2130903584,};

  public static final int[] STYLEABLE_24 = new int[] {16843296, 2130904012, 2130904013,};

  public static final int[] STYLEABLE_25 = new int[] {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903125, 2130903126, 2130903347, 2130903428, 2130903559, 2130903561, 2130903562, 2130903563, 2130903566, 2130903567, 2130903966, 2130903994, 2130903997, 2130904054, 2130904055,};

  public static final int[] STYLEABLE_26 = new int[] {2130903210, 2130903991, 2130904017,};

  /**
   * Ends with 2130904283, 2130904284 and 2130904285; the last of these is the largest entry of any
   * array in the class.
   */
  public static final int[] STYLEABLE_27 = new int[] {16843277, 2130903373, 2130903374, 2130903375, 2130903376, 2130903875, 2130903951, 2130904283, 2130904284, 2130904285,};

  public static final int[] STYLEABLE_28 = new int[] {16843191, 16843192, 16843193, 16843194, 2130903596, 2130903608, 2130903609, 2130903616, 2130903617, 2130903621,};

  public static final int[] STYLEABLE_29 = new int[] {16843237, 2130903188, 2130903212, 2130903214, 2130903215, 2130903216, 2130903217, 2130903966, 2130903994, 2130903997, 2130904048, 2130904054, 2130904055,};

  public static final int[] STYLEABLE_30 = new int[] {2130903183, 2130903203, 2130904251,};

  public static final int[] STYLEABLE_31 = new int[] {2130903396, 2130903398, 2130903399, 2130903401, 2130903632,};

  /**
   * Both entries also occur in STYLEABLE_30, which holds 2130903203 between them. STYLEABLE_49
   * holds just the second of them, 2130904251.
   */
  public static final int[] STYLEABLE_32 = new int[] {2130903183, 2130904251,};

  /**
   * Exactly the pair 2130903994 and 2130903997, which also appears inside STYLEABLE_7, 9, 18, 25,
   * 29, 40, 46 and 54.
   */
  public static final int[] STYLEABLE_33 = new int[] {2130903994, 2130903997,};

  /**
   * STYLEABLE_34 and STYLEABLE_35 differ only in their first entry, 16843958 here against 16842804
   * there. Both end with 16844159 and 2130903709.
   */
  public static final int[] STYLEABLE_34 = new int[] {16843958, 16844159, 2130903709,};

  public static final int[] STYLEABLE_35 = new int[] {16842804, 16844159, 2130903709,};

  public static final int[] STYLEABLE_36 = new int[] {2130903729, 2130903731, 2130903868, 2130904063, 2130904203,};

  public static final int[] STYLEABLE_37 = new int[] {16843093, 16843097, 16843173, 2130903752, 2130903994,};

  public static final int[] STYLEABLE_38 = new int[] {2130903125, 2130903428, 2130903594, 2130903595, 2130903600, 2130903601, 2130903605, 2130903606, 2130903607, 2130903619, 2130903620, 2130903621, 2130903630, 2130903821,};

  public static final int[] STYLEABLE_39 = new int[] {2130903539, 2130903603, 2130903822, 2130903890, 2130903896,};

  /**
   * Thirty-five entries, four from the lower band and thirty-one from the upper.
   */
  public static final int[] STYLEABLE_40 = new int[] {16842931, 16842964, 16842973, 16843039, 2130903155, 2130903398, 2130903399, 2130903417, 2130903428, 2130903539, 2130903595, 2130903597, 2130903599, 2130903600, 2130903601, 2130903602, 2130903607, 2130903608, 2130903609, 2130903610, 2130903611, 2130903612, 2130903613, 2130903614, 2130903618, 2130903621, 2130903622, 2130903821, 2130903994, 2130903997, 2130904057, 2130904058, 2130904059, 2130904060, 2130904224,};

  public static final int[] STYLEABLE_41 = new int[] {2130903785,};

  public static final int[] STYLEABLE_42 = new int[] {2130903827, 2130904253,};

  public static final int[] STYLEABLE_43 = new int[] {2130903589,};

  public static final int[] STYLEABLE_44 = new int[] {2130903144,};

  /**
   * Ten entries spanning 2130903342 to 2130903352; 2130903347 is not among them, though
   * STYLEABLE_25 holds it.
   */
  public static final int[] STYLEABLE_45 = new int[] {2130903342, 2130903343, 2130903344, 2130903345, 2130903346, 2130903348, 2130903349, 2130903350, 2130903351, 2130903352,};

  /**
   * Holds 2130903331 to 2130903337 without a break, covering the five of those values that
   * STYLEABLE_8 holds. It then adds 2130903994, 2130903997, 2130904054 and 2130904055.
   */
  public static final int[] STYLEABLE_46 = new int[] {2130903331, 2130903332, 2130903333, 2130903334, 2130903335, 2130903336, 2130903337, 2130903994, 2130903997, 2130904054, 2130904055,};

  public static final int[] STYLEABLE_47 = new int[] {16842766, 16842788, 16843078, 16843486, 16843487, 2130903537, 2130903538, 2130903628, 2130903629, 2130904185, 2130904186, 2130904187, 2130904188, 2130904189, 2130904193, 2130904194, 2130904195, 2130904199, 2130904229, 2130904230, 2130904231, 2130904233,};

  /**
   * Its upper-band part starts at 2130903076, the smallest upper-band entry of any array.
   */
  public static final int[] STYLEABLE_48 = new int[] {16843039, 2130903076, 2130903099, 2130903122, 2130903125, 2130903126, 2130903428, 2130903795,};

  public static final int[] STYLEABLE_49 = new int[] {2130904251,};

  /**
   * Holds only lower-band values; its first, 16842754, is the smallest entry of any array.
   */
  public static final int[] STYLEABLE_50 = new int[] {16842754, 16842994, 16843087,};

  /**
   * Twenty-six upper-band entries. They run consecutively from 2130904082 to 2130904103, then
   * continue with 2130904105 and 2130904107 to 2130904109, so 2130904104 and 2130904106 are not
   * included.
   */
  public static final int[] STYLEABLE_51 = new int[] {2130904082, 2130904083, 2130904084, 2130904085, 2130904086, 2130904087, 2130904088, 2130904089, 2130904090, 2130904091, 2130904092, 2130904093, 2130904094, 2130904095, 2130904096, 2130904097, 2130904098, 2130904099, 2130904100, 2130904101, 2130904102, 2130904103, 2130904105, 2130904107, 2130904108, 2130904109,};

  /**
   * Sixteen entries. The twelve from the lower band come first and end at 16844165, the largest
   * lower-band value in any array; four upper-band values follow.
   */
  public static final int[] STYLEABLE_52 = new int[] {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903518, 2130903527, 2130904115, 2130904170,};

  public static final int[] STYLEABLE_53 = new int[] {2130904165,};

  /**
   * The largest array, with sixty-seven entries: seven from the lower band and sixty from the
   * upper. The upper-band entries fall mostly in short consecutive runs, such as 2130903159 to
   * 2130903169.
   */
  public static final int[] STYLEABLE_54 = new int[] {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903164, 2130903165, 2130903166, 2130903167, 2130903168, 2130903169, 2130903353, 2130903354, 2130903355, 2130903356, 2130903357, 2130903358, 2130903437, 2130903438, 2130903439, 2130903440, 2130903441, 2130903442, 2130903448, 2130903449, 2130903450, 2130903451, 2130903452, 2130903453, 2130903454, 2130903457, 2130903541, 2130903542, 2130903543, 2130903544, 2130903549, 2130903551, 2130903552, 2130903553, 2130903900, 2130903901, 2130903902, 2130903903, 2130903904, 2130903915, 2130903916, 2130903917, 2130903936, 2130903937, 2130903938, 2130903994, 2130903997, 2130904040, 2130904041, 2130904042, 2130904043, 2130904044, 2130904067, 2130904068, 2130904069,};

  public static final int[] STYLEABLE_55 = new int[] {16842804, 2130903443, 2130903444,};

  /**
   * The last array: seven lower-band entries and a single upper-band entry, 2130903125. That value
   * is also the first upper-band entry of STYLEABLE_7, STYLEABLE_18 and STYLEABLE_25.
   */
  public static final int[] STYLEABLE_56 = new int[] {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903125,};
}
